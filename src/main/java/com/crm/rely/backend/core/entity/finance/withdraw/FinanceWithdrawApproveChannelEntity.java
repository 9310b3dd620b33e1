/*
 * Selects a record by its required id and carries a serial, channelSerial, callbackStatus and note
 * for it.
 */
package com.crm.rely.backend.core.entity.finance.withdraw;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceWithdrawApproveChannelEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private String serial;
    private String channelSerial;
    private Integer callbackStatus;
    private String note;
}
