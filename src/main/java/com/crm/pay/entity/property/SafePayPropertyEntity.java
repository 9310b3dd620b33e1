/*
 * Holds seven string settings, set through Lombok-generated setters and returned unchanged by the
 * explicit getters. Each one is null until it is set.
 */
package com.crm.pay.entity.property;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok derives equals, hashCode and toString from all seven fields, so two instances are equal
 * only when every value matches.
 */
@Setter
@EqualsAndHashCode
@ToString
public class SafePayPropertyEntity {

    private String shopNo;
    private String shopKey;
    private String currency;
    private String receiveUrl;
    private String pickupUrl;
    private String signType;
    private String baseUrl;

    public String getShopNo() {
        return shopNo;
    }
    public String getShopKey() {
        return shopKey;
    }
    public String getCurrency() {
        return currency;
    }
    public String getReceiveUrl() {
        return receiveUrl;
    }
    public String getPickupUrl() {
        return pickupUrl;
    }
    public String getSignType() {
        return signType;
    }
    public String getBaseUrl() {
        return baseUrl;
    }
    
}
