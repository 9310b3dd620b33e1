/*
 * Holds six string settings; Lombok @Data generates accessors and an equals that compares all six
 * fields.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class UGatePayPropertyEntity {
    private String merchantUID;
    private String secretKey;
    private String returnUrl;
    private String baseUrl;
    private String createOrderUrl;
    private String queryUrl;
}
