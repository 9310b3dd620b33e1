/*
 * Like the two-percent add entity, but without loginType, platform and currency: customId, cId,
 * agentId, amount, login, name and the country fields.
 */
package com.crm.rely.backend.core.entity.custom.activity.percentage.give;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityPercentageGiveAddEntity {
    private Long customId;
    private Long cId;
    private Long agentId;
    private BigDecimal amount;
    private Long login;
    private String countryEnName;
    private String name;
    private String country;
    private String countryName;
}
