/*
 * Lombok @Data bean of PayRetailer string settings: shop id, secret key, and base, pay,
 * notification, return and cancel URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class PayRetailerPropertyEntity {
    private String baseUrl;
    private String payUrl;
    private String shopId;
    private String secretKey;
    private String notificationUrl;
    private String returnUrl;
    private String cancelUrl;
}
