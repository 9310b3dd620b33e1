/*
 * Shop id, secret key, and pay, callback and pickup URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class CwgPayPropertyEntity {
    private String shopId;
    private String secretKey;
    private String payUrl;
    private String callbackUrl;
    private String pickupUrl;
}
