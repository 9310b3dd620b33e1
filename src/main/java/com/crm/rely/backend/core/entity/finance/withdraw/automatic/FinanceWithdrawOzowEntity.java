/*
 * Adds a BigDecimal amount, a bankingCode and an accountNumber to the automatic base fields.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class FinanceWithdrawOzowEntity extends FinanceWithdrawAutomaticBaseEntity {
    private BigDecimal amount;
    private String bankingCode;
    private String accountNumber;
}
