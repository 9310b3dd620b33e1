/*
 * Carries platform, customId, login and a BigDecimal amount; CustomActivityWithdrawNoticeEntity
 * has the same four fields.
 */
package com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityMidyearTenPercentGiveWithdrawEntity {
    private String platform;
    private Long customId;
    private Long login;
    private BigDecimal amount;
}
