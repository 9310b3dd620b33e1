/*
 * Lombok @Data bean of Inoutwork string settings: merchant number, secret key, and base, notify
 * and return URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class InoutworkPropertyEntity {
    private String baseUrl;
    private String merchantNo;
    private String secretKey;
    private String notifyUrl;
    private String returnUrl;
}
