/*
 * Holds settings for a payment integration, with Lombok's @Data generating accessors, equals,
 * hashCode and toString.
 */
package com.crm.pay.entity.property;

import lombok.Data;

import java.util.List;

@Data
public class BrightcartPropertyEntity {

    private String merchantKey;

    private String password;

    /**
     * Unlike the other fields, this is a list, so it can hold several values.
     */
    private List<String> methods;

    private String operation;

    private String pickupUrl;

    private String callbackUrl;

    private String cancelUrl;

    private String recurringInit;

    private String baseUrl;

    private String sessionUrl;

}
