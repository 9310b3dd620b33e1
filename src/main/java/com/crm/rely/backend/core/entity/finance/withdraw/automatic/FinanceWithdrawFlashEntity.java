/*
 * Adds a BigDecimal amount, a bankCode, and the bank card account number and name to the automatic
 * base fields.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class FinanceWithdrawFlashEntity extends FinanceWithdrawAutomaticBaseEntity {
    private BigDecimal amount;
    private String bankCode;
    private String bankcardAccountNo;
    private String bankcardAccountName;
}
