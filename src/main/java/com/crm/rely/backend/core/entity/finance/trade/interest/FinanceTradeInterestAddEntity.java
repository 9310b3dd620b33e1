/*
 * Carries an interest amount for one login; validation requires login and amount to be non-null.
 * interestSource gives the FinanceInterestEnum origin, and customId, name and currency are
 * optional.
 */
package com.crm.rely.backend.core.entity.finance.trade.interest;

import com.crm.rely.backend.core.constant.FinanceInterestEnum;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceTradeInterestAddEntity {
    private Long customId;
    @NotNull(message = "parameter_error")
    private Long login;
    private String name;
    @NotNull(message = "parameter_error")
    private BigDecimal amount;
    private String currency;
    private FinanceInterestEnum interestSource;
}
