/*
 * Lombok @Data bean of Nganluong string settings: base URL, merchant id and pass, version,
 * function, email, payment method, currency code and callback URL.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class NganluongPropertyEntity {
    private String baseUrl;
    private String merchantId;
    private String merchantPass;
    private String version;
    private String function;
    private String email;
    private String paymentMethod;
    private String curCode;
    private String callbackUrl;
}
