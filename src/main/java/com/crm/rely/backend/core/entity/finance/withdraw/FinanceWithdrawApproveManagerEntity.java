/*
 * Selects a record by its required id, with optional withdrawStatus, withdrawTicket and
 * callbackStatus values.
 */
package com.crm.rely.backend.core.entity.finance.withdraw;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceWithdrawApproveManagerEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private Integer withdrawStatus;
    private String withdrawTicket;
    private Integer callbackStatus;
}
