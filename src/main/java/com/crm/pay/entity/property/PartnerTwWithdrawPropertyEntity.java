/*
 * Holds withdrawal settings: base URL, withdraw and query endpoints, notify and reverse URLs each
 * paired with an agent variant, and merchant credentials, with Lombok-generated accessors.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class PartnerTwWithdrawPropertyEntity {
    private String baseUrl;
    private String withdrawUrl;
    private String withdrawQueryUrl;
    private String notifyUrl;
    private String agentNotifyUrl;
    private String reverseUrl;
    private String agentReverseUrl;
    private String merchantNo;
    private String appSecret;
    private String appKey;
}
