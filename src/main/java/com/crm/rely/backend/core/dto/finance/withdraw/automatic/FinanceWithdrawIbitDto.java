/*
 * Keeps amount as a String, not a BigDecimal, and adds a currencyType and a bank branch name to
 * the account name and number, id, serial, withdrawUrl and payType.
 */
package com.crm.rely.backend.core.dto.finance.withdraw.automatic;

import lombok.Data;

@Data
public class FinanceWithdrawIbitDto {
    private String currencyType;
    private String bankAccountName;
    private String bankAccountNumber;
    private String amount;
    private String bankName;
    private String bankBranchName;
    private Long id;
    private String serial;
    private String withdrawUrl;
    private String payType;
}
