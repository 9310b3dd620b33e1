/*
 * Holds string settings, with Lombok's @Data generating getters, setters, equals, hashCode and
 * toString for all seven fields.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class ChipPropertyEntity {

    private String companyId;

    private String callbackUrl;

    private String pickupUrl;

    private String baseUrl;

    private String addOrder;

    private String pri;

    private String pub;

}
