/*
 * Selects a record by its required id and carries optional status, tradeStatus, ticket and
 * operationType values.
 */
package com.crm.rely.backend.core.entity.finance.follow.transfer;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceFollowTransferApproveEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private Integer status;
    private Integer tradeStatus;
    private String ticket;
    private Integer operationType;
}
