/*
 * Selects a record by its required id, with optional status, withdrawStatus and operationType
 * codes.
 */
package com.crm.rely.backend.core.entity.finance.withdraw;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceWithdrawApproveEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private Integer status;
    private Integer withdrawStatus;
    private Integer operationType;
}
