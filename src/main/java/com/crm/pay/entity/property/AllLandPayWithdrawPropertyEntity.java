/*
 * Mutable settings holder for a withdrawal gateway, with Lombok-generated accessors, field-based
 * equality and toString.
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
public class AllLandPayWithdrawPropertyEntity {
    private String baseUrl;

    private String withdrawUrl;

    /**
     * notifyUrl and agentNotifyUrl are separate fields, and equality needs both to match.
     */
    private String notifyUrl;

    private String agentNotifyUrl;

    private String apiSecret;

    private String apiKey;

}
