/*
 * Selects a record by its required id and carries an optional integer status.
 */
package com.crm.rely.backend.core.entity.finance.transfer.risk.remind;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceTransferRiskRemindApproveEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private Integer status;
}
