/*
 * Selects a record by its required id and carries optional status, depositStatus, depositTicket
 * and operationType values.
 */
package com.crm.rely.backend.core.entity.finance.deposit;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceDepositApproveEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private Integer status;
    private Integer depositStatus;
    private String depositTicket;
    private Integer operationType;
}
