/*
 * Holds the same settings for payouts, plus a separate agentCallbackUrl, with getters, setters and
 * equality generated by Lombok @Data.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class UnifiedPayWithdrawPropertyEntity {
    private String merchantId;
    private String platformPublicKey;
    private String privateKey;
    private String callbackUrl;
    private String agentCallbackUrl;
    private String validateOrderUrl;
    private String baseUrl;

}
