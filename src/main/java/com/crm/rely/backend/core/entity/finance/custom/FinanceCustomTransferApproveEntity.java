/*
 * Selects a record by id, the only non-null rule, and carries optional status, tradeStatus, ticket
 * and operationType values.
 */
package com.crm.rely.backend.core.entity.finance.custom;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceCustomTransferApproveEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private Integer status;
    private Integer tradeStatus;
    private String ticket;
    private Integer operationType;
}
