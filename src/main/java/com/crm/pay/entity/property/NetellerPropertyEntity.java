/*
 * Mutable settings bean of String fields plus one list; Lombok's @Data generates its getters,
 * setters, equals, hashCode and toString.
 */
package com.crm.pay.entity.property;

import java.util.List;

import lombok.Data;

@Data
public class NetellerPropertyEntity {

    private String basic;
    private String username;
    private String password;
    private String apiKey;

    private String completedUrl;
    private String failedUrl;
    private String defaultUrl;

    private String paymentType;
    private String transactionType;

    private String baseUrl;

    private String paymenthandle;
    private String paymentId;

    private String simulatorName;
    private String simulator;

    private String authorizationName;

    /**
     * The only multi-valued setting; it stays null, not empty, when never populated.
     */
    private List<String> callbackIps;
}
