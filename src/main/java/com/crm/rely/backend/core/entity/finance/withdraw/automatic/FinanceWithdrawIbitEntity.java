/*
 * Adds amount, currencyType, and bank account name, number, bank and branch. Here amount is a
 * String, while several sibling classes hold it as a BigDecimal.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

import lombok.Data;

@Data
public class FinanceWithdrawIbitEntity extends FinanceWithdrawAutomaticBaseEntity {
    private String amount;
    private String currencyType;
    private String bankAccountName;
    private String bankAccountNumber;
    private String bankName;
    private String bankBranchName;
}
