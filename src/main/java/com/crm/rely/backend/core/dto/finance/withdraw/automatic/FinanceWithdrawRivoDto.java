/*
 * Holds one withdrawal's id, serial and amount, its bank name, card number and holder, then
 * withdrawUrl and payType.
 */
package com.crm.rely.backend.core.dto.finance.withdraw.automatic;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class FinanceWithdrawRivoDto {
    private Long id;
    private String serial;
    private BigDecimal amount;
    private String bankName;
    private String bankCardNum;
    private String bankUname;
    private String withdrawUrl;
    private String payType;
}
