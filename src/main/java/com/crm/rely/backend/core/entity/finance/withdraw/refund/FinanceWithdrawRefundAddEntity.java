/*
 * Describes a refund against one withdrawal. It holds the customId, the login with its loginType
 * and platform, the withdrawal's id, serial and ticket, the amount, and both the withdraw currency
 * and the refund currency.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.refund;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceWithdrawRefundAddEntity {
    private Long customId;
    private Long login;
    private Long loginType;
    private String platform;
    private Long withdrawId;
    private String withdrawSerial;
    private String withdrawTicket;
    private BigDecimal amount;
    private String withdrawCurrency;
    private String withdrawRefundCurrency;
}
