/*
 * Lombok @Data bean of Skrill string settings: shop number and key, merchant id, description,
 * prepareOnly flag, and return, cancel, two status, logo, base and pay URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class SkrillPayPropertyEntity {
    private String shopNo;
    private String shopKey;
    private String merchantId;
    private String returnUrl;
    private String cancelUrl;
    private String statusUrl;
    private String statusUrl2;
    private String logoUrl;
    private String prepareOnly;
    private String description;
    private String baseUrl;
    private String payUrl;
}
