/*
 * Plain holder of string settings; Lombok @Data generates its getters, setters, equals, hashCode
 * and toString.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class UniotcPropertyEntity {

    private String appId;

    private String shopKey;

    private String callbackKey;

    private String payId;


    private String successUrl;


    private String errorUrl;


    private String version;


    private String signType;


    /**
     * No defaults are given, so each field stays null until set.
     */
    private String baseUrl;

    private String  paymentUrl;
    private String  checkUrl;


}
