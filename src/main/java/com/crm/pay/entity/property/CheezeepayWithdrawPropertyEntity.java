/*
 * Mutable settings holder for a payout gateway, with Lombok-generated getters, setters, field-wise
 * equals and hashCode, and toString.
 */
package com.crm.pay.entity.property;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class CheezeepayWithdrawPropertyEntity {

    private String appId;

    private String merchantId;

    private String paymentMode;
    /**
     * Keys are held as plain Strings, and nothing here parses or checks their format.
     */
    private String privateKey;


    private String publicKey;

    private String callbackUrl;
    private String agentCallbackUrl;
    private String pickupUrl;
    private String baseUrl;
    private String payoutUrl;
    private String queryUrl;


}
