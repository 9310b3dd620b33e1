/*
 * Holds five string settings with Lombok-generated getters, setters, equals, hashCode and
 * toString.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class UGateWithdrawPropertyEntity {
    private String merchantUID;
    private String secretKey;
    private String baseUrl;
    private String withdrawUrl;
    private String queryUrl;
}
