/*
 * Holds string settings for a payment integration; Lombok's @Data generates its getters, setters,
 * equals, hashCode and toString.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class BieasePropertyEntity {

    private String appId;

    private String apiAmountType;

    private String legaltenderid;

    private String apiOrderType;

    private String secretKey;

    private String callbackKey;

    private String notifyUrl;

    private String baseUrl;

    private String payUrl;

}
