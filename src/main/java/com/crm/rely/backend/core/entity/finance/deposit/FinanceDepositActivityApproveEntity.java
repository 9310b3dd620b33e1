/*
 * Selects a record by its required id and carries an integer activityStatus for it.
 */
package com.crm.rely.backend.core.entity.finance.deposit;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceDepositActivityApproveEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private Integer activityStatus;
}
