/*
 * Mutable settings bean; Lombok's @Data generates its getters, setters, equals, hashCode and
 * toString.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class MtPayPropertyEntity {
    private String shopNo;
    private String shopPublic;
    private String cwgPrivate;
    private String symbol;
    private String receiveUrl;
    private String pickupUrl;
    private String baseUrl;
    private String tradeUrl;
    private String tradeExchangeRateUrl;
    private String source;
    private String target;
    /**
     * Primitive int, so it reads 0 when never set, while the String fields read null.
     */
    private int proportion;
}
