/*
 * Lombok @Data bean of Nace string settings: merchant id, secret, and base, order, notify, pickup
 * and error URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class NacePropertyEntity {
    private String merchantId;
    private String secret;
    private String baseUrl;
    private String orderUrl;
    private String notifyUrl;
    private String pickupUrl;
    private String errorUrl;
}
