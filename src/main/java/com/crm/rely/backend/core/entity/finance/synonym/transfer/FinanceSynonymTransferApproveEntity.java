/*
 * Selects a record by id, the only validated field. It carries optional status codes and ticket
 * strings for the deposit and withdraw sides, plus operationType.
 */
package com.crm.rely.backend.core.entity.finance.synonym.transfer;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceSynonymTransferApproveEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private Integer status;
    private Integer depositStatus;
    private Integer withdrawStatus;
    private String depositTicket;
    private String withdrawTicket;
    private Integer operationType;
}
