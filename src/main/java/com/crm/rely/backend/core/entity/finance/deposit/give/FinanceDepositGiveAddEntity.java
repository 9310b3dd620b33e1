/*
 * Carries a give amount for one login; validation requires login and amount to be non-null.
 * giveSource records the FinanceGiveEnum origin alongside the name, type, currency, giveContent
 * and creditLimit.
 */
package com.crm.rely.backend.core.entity.finance.deposit.give;

import com.crm.rely.backend.core.constant.FinanceGiveEnum;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceDepositGiveAddEntity {
    private Long customId;
    @NotNull(message = "parameter_error")
    private Long login;
    private String name;
    private Integer type;
    @NotNull(message = "parameter_error")
    private BigDecimal amount;
    private String currency;
    private String giveContent;
    private FinanceGiveEnum giveSource;
    private BigDecimal creditLimit;
}
