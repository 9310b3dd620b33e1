/*
 * Lombok @Data bean of Va5Pay string settings: merchant id, secret key, and notify, return, base
 * and baseUrlEn URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class Va5PayPropertyEntity {
    private String merchantId;
    private String secretKey;
    private String notifyUrl;
    private String returnUrl;
    private String baseUrl;
    private String baseUrlEn;
}
