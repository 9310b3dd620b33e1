/*
 * Plain string settings holder; Lombok @Data supplies getters, setters, equals, hashCode and
 * toString, and no field has a default.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class XPayPropertyEntity {

    private String apiKey;

    private String pubKey;

    private String priECDSA;



    private String orderPriceUrl;

    private String orderCreateBuyUrl;

    private String baseUrl;

    private String returnUrl;

    private String callbackUrl;


}
