/*
 * Adds deposit-request fields on top of the inherited deposit parameters; Bean Validation
 * annotations check them when validation runs.
 */
package com.crm.pay.entity.digital;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

@Data
public class DigitalAddEntity extends FinanceDepositParameterEntity {
    /**
     * NotNull rejects null; NotBlank also rejects empty or whitespace-only URLs.
     */
    @NotNull(message = "parameter_error")
    @NotBlank(message = "parameter_error")
    private String voucherUrl;
    @NotNull(message = "parameter_error")
    private Long login;
    @NotNull(message = "parameter_error")
    private BigDecimal amount;
    /**
     * Unvalidated, so it may be null.
     */
    private Integer activityDeposit;
}
