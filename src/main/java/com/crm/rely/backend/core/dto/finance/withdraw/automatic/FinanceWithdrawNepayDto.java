/*
 * Names the holder bankCardHolderName and the number bankCardNumber, alongside amount, bankName,
 * id, serial, withdrawUrl and payType.
 */
package com.crm.rely.backend.core.dto.finance.withdraw.automatic;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceWithdrawNepayDto {
    private BigDecimal amount;
    private String bankCardHolderName;
    private String bankCardNumber;
    private String bankName;
    private Long id;
    private String serial;
    private String withdrawUrl;
    private String payType;
}
