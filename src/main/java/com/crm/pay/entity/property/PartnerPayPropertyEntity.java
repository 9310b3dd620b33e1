/*
 * Holds one deposit channel's settings (base, deposit, query and notify URLs, plus merchant
 * credentials), with Lombok-generated accessors.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class PartnerPayPropertyEntity {
    private String baseUrl;
    private String depositUrl;
    private String deposiQueryUrl;
    private String notifyUrl;
    private String merchantNo;
    private String appSecret;
    private String appKey;
}
