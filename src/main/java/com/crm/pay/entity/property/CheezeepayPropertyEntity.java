/*
 * Holds both a privateKey and a publicKey string, plus app and merchant ids, a payment mode and
 * URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class CheezeepayPropertyEntity {
    private String appId;
    private String merchantId;
    private String paymentMode;
    private String privateKey;
    private String publicKey;
    private String callbackUrl;
    private String pickupUrl;
    private String baseUrl;
    private String payUrl;
}
