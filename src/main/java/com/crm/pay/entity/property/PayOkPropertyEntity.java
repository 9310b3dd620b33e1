/*
 * Holds ten string settings in a mutable bean whose fields start null; Lombok's @Data generates
 * accessors, equals, hashCode and toString.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class PayOkPropertyEntity {
    private String merchantId;
    private String callbackUrl;
    private String pickupUrl;
    private String baseUrl;
    private String orderCreateUrl;
    private String priKey;
    private String pubKey;
    private String okPubKey;
    private String countryCode;
    private String currency;
}
