/*
 * Lombok @Data bean of HyperHashing string settings: merchant id, secret key, and base,
 * create-order, notify and return URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class HyperHashingPropertyEntity {
    private String baseUrl;
    private String createOrderUrl;
    private String merchantId;
    private String secretKey;
    private String notifyUrl;
    private String returnUrl;
}
