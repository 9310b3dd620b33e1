/*
 * Mutable settings holder for a payout gateway, with Lombok-generated accessors, equality and
 * toString.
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
public class CwgWithdrawPropertyEntity {

    private String shopId;

    private String secretKey;

    private String callbackUrl;

    private String agentCallbackUrl;

    private String payoutUrl;

    /**
     * A boxed Integer, so unlike an int it can be null when unset.
     */
    private Integer withdrawType;

}
