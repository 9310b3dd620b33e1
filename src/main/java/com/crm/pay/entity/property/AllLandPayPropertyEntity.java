/*
 * Mutable settings holder for a deposit gateway, with Lombok-generated accessors, equality and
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
public class AllLandPayPropertyEntity {

    /**
     * Every field stays null until its setter is called.
     */
    private String baseUrl;
    private String depositUrl;
    private String notifyUrl;
    private String apiSecret;
    private String apiKey;

}
