/*
 * Holds the same kind of data as its sibling DTOs under other names: bankcardAccountName and
 * bankcardAccountNo for holder and number, and bankCode for the bank.
 */
package com.crm.rely.backend.core.dto.finance.withdraw.automatic;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceWithdrawFlashDto {
    private BigDecimal amount;
    private String bankcardAccountName;
    private String bankcardAccountNo;
    private String bankCode;
    private Long id;
    private String serial;
    private String withdrawUrl;
    private String payType;
}
