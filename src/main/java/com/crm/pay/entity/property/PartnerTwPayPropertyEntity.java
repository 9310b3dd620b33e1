/*
 * Settings holder for deposit calls: endpoint URLs, callback URL and merchant credentials, exposed
 * through Lombok @Data accessors.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class PartnerTwPayPropertyEntity {
    private String baseUrl;
    private String depositUrl;
    private String depositQueryUrl;
    private String notifyUrl;
    private String merchantNo;
    private String appSecret;
    private String appKey;
}
