/*
 * Adds the order amount as a String, plus the receiver name, account, bank name and bank address.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

import lombok.Data;

@Data
public class FinanceWithdrawUGateEntity extends FinanceWithdrawAutomaticBaseEntity {
    private String merchantSellOrderMoney;
    private String receiverName;
    private String receiverAccount;
    private String receiverBankName;
    private String receiverBankAddress;
}
