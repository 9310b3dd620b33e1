/*
 * Holds customId, cId, agentId, a BigDecimal amount, login, loginType, platform, name, currency
 * and three country strings: the same twelve fields as CustomActivityTwoPercentGiveAddEntity.
 */
package com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityMidyearTenPercentGiveAddEntity {
    private Long customId;
    private Long cId;
    private Long agentId;
    private BigDecimal amount;
    private Long login;
    private Integer loginType;
    private String platform;
    private String countryEnName;
    private String name;
    private String country;
    private String countryName;
    private String currency;
}
