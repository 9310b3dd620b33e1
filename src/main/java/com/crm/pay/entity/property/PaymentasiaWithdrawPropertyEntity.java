/*
 * Holds string settings for a withdrawal integration: a merchant token, a secret code, callback
 * addresses and endpoint URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class PaymentasiaWithdrawPropertyEntity{
    private String merchantToken;
    private String secretCode;
    private String notifyUrl;
    private String agentNotifyUrl;
    private String baseUrl;
    private String payoutUrl;
    private String queryUrl;
}
