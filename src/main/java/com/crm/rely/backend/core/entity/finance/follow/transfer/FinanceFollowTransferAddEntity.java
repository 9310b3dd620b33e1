/*
 * Carries a transfer amount and transferType, both required by validation. The login, customId,
 * cId and audit fields may be null.
 */
package com.crm.rely.backend.core.entity.finance.follow.transfer;

import java.math.BigDecimal;
import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceFollowTransferAddEntity {
    @NotNull(message = "parameter_error")
    private BigDecimal amount;
    private Long login;
    private Long customId;
    private Long cId;
    @NotNull(message = "parameter_error")
    private Integer transferType;
    private String addIp;
    private Date addTime;
    private Long addUser;
}
