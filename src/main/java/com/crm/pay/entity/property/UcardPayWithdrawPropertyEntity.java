/*
 * Lombok-generated getters and setters hold the base, withdraw, query and callback URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class UcardPayWithdrawPropertyEntity {
    private String baseUrl;

    private String withdrawUrl;

    private String queryUrl;

    private String callbackUrl;

    private String agentCallbackUrl;
}
