/*
 * Holds string settings for the Ofa pay flow, with Lombok's @Data generating getters, setters,
 * equals, hashCode and toString.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class OfaPayPropertyEntity {

    private  String scode;
    private  String key;
    private  String paytype;
    private  String notifyUrl;
    private  String returnUrl;
    private  String payUrl;
    private  String queryUrl;
}
