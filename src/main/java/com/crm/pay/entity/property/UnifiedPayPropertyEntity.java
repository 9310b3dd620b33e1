/*
 * Holds the merchant id, key strings and endpoint URLs for deposit calls, with accessors generated
 * by Lombok @Data.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class UnifiedPayPropertyEntity {
    private String merchantId;
    private String platformPublicKey;
    private String privateKey;
    private String callbackUrl;
    private String validateOrderUrl;
    private String baseUrl;
}
