/*
 * Selects a record by its required id. It carries a status and approveDesc, the approval user and
 * time, and audit values for the modifying user, address and time.
 */
package com.crm.rely.backend.core.entity.finance.withdraw;

import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceWithdrawApproveSalesEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private Integer status;
    private String approveDesc;
    private Date approveTime;
    private Long approveUser;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
