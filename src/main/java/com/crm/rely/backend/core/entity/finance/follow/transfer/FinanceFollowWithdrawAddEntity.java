/*
 * Carries an amount and an integer status, both required by validation, for an optional login. It
 * also carries an optional endValid value.
 */
package com.crm.rely.backend.core.entity.finance.follow.transfer;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceFollowWithdrawAddEntity {
    private Long login;
    @NotNull(message = "parameter_error")
    private BigDecimal amount;
    @NotNull(message = "parameter_error")
    private Integer status;
    private Integer endValid;
}
