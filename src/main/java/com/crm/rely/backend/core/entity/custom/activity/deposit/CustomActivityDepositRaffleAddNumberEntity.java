/*
 * Carries a customId, a content string, an integer number and a sourceEnum whose only constant is
 * PAY_DEPOSIT.
 */
package com.crm.rely.backend.core.entity.custom.activity.deposit;

import com.crm.rely.backend.core.constant.CustomActivityDepositRaffleSourceEnum;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleAddNumberEntity {
    private Long customId;
    private String content;
    private CustomActivityDepositRaffleSourceEnum sourceEnum;
    private Integer number;
}
