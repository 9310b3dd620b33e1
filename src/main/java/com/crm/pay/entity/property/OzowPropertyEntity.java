/*
 * Holds string settings for Ozow payments, with Lombok's @Data generating getters, setters,
 * equals, hashCode and toString.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class OzowPropertyEntity {

    private  String siteCode;
    /**
     * Kept as text rather than a boolean, so any flag check has to compare or parse the string.
     */
    private  String isTest;
    private  String key;
    private  String apiKey;
    private  String cancelUrl;
    private  String errorUrl;
    private  String successUrl;
    private  String notifyUrl;
    private  String baseUrl;
    private  String paymentUrl;
}
