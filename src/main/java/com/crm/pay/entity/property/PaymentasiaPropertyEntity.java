/*
 * Holds seven string settings in a mutable bean; Lombok's @Data generates their accessors, equals,
 * hashCode and toString.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class PaymentasiaPropertyEntity {
    private String merchantId;
    private String merchantToken;
    private String secretCode;
    private String returnUrl;
    private String baseUrl;
    private String paymentUrl;
    private String queryUrl;
}
