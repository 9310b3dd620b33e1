/*
 * Selects a record by its required id and carries a submitStatus together with an actualPayType
 * string.
 */
package com.crm.rely.backend.core.entity.finance.withdraw;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceWithdrawApproveChannelSubmitEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private Integer submitStatus;
    private String actualPayType;
}
