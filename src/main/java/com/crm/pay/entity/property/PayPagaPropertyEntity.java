/*
 * Holds eleven string settings in a mutable bean, each null until set; Lombok's @Data supplies
 * getters, setters, equals, hashCode and toString over all fields.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class PayPagaPropertyEntity {
    private String grantType;
    private String clientId;
    private String clientSecret;
    private String accessTokenUrl;
    private String transactionConfigUrl;
    private String paymentUrl;
    private String queryUel;
    private String bankPayUrl;
    private String successUrl;
    private String merchantId;
    private String paymentMethodCode;
}
