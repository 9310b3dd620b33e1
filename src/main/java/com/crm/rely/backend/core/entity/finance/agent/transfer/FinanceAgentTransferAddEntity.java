/*
 * Carries an amount plus depositLogin and withdrawLogin. Bean validation rejects a null in any of
 * those three with the message key parameter_error. The withdraw-side owner ids,
 * activityTwoPercentGive and the audit fields may stay null.
 */
package com.crm.rely.backend.core.entity.finance.agent.transfer;

import java.math.BigDecimal;
import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceAgentTransferAddEntity {
    @NotNull(message = "parameter_error")
    private BigDecimal amount;
    @NotNull(message = "parameter_error")
    private Long depositLogin;
    @NotNull(message = "parameter_error")
    private Long withdrawLogin;
    private Long withdrawCustomId;
    private Long withdrawCId;
    private Integer activityTwoPercentGive;
    private String addIp;
    private Date addTime;
    private Long addUser;
}
