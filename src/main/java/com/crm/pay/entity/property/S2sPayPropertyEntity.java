/*
 * Lombok @Data bean of S2sPay string settings: merchant key, password, and base, pay, success and
 * cancel URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class S2sPayPropertyEntity {
    private String baseUrl;
    private String payUrl;
    private String merchantKey;
    private String password;
    private String successUrl;
    private String cancelUrl;
}
