/*
 * Adds a BigDecimal amount, a bankCode and an address string to the automatic base fields.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class FinanceWithdrawVaultodyPayEntity extends FinanceWithdrawAutomaticBaseEntity {
    private BigDecimal amount;
    private String bankCode;
    private String address;
}
