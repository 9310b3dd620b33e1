/*
 * Carries id, serial, amount, card number, holder name, withdrawUrl and payType, and names the
 * bank by bankCode rather than by bank name.
 */
package com.crm.rely.backend.core.dto.finance.withdraw.automatic;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceWithdrawCheezeepayDto {
    private Long id;
    private String serial;
    private BigDecimal amount;
    private String bankCode;
    private String bankCardNum;
    private String bankUname;
    private String withdrawUrl;
    private String payType;
}
