/*
 * Has no bank fields: only a cardNo with id, serial, amount, withdrawUrl and payType.
 */
package com.crm.rely.backend.core.dto.finance.withdraw.automatic;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceWithdrawUcardpayDto {
    private Long id;
    private String serial;
    private BigDecimal amount;
    private String cardNo;
    private String withdrawUrl;
    private String payType;
}
