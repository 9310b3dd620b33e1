/*
 * Gives the amount as a String named merchantSellOrderMoney and describes the payee by
 * receiverName, receiverAccount, receiverBankName and receiverBankAddress, beside id, serial,
 * withdrawUrl and payType.
 */
package com.crm.rely.backend.core.dto.finance.withdraw.automatic;

import lombok.Data;

@Data
public class FinanceWithdrawUGatePayDto {
    private String receiverName;
    private String merchantSellOrderMoney;
    private String receiverAccount;
    private String receiverBankName;
    private String receiverBankAddress;
    private Long id;
    private String serial;
    private String withdrawUrl;
    private String payType;
}
