/*
 * Lombok @Data bean of Spaysworld string settings: merchant and operator ids, key, trade and pay
 * types, and notify, return and base URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class SpaysworldPayPropertyEntity {
    private String merchantID;
    private String operatorID;
    private String key;
    private String tradeType;
    private String payType;
    private String notifyUrl;
    private String returnUrl;
    private String baseUrl;
}
