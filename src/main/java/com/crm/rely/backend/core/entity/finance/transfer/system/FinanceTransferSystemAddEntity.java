/*
 * Carries an amount plus depositLogin and withdrawLogin, each required by validation. The deposit
 * side also carries a currency, a platform and a Long depositType, followed by the optional
 * customId, cId and audit fields.
 */
package com.crm.rely.backend.core.entity.finance.transfer.system;

import java.math.BigDecimal;
import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceTransferSystemAddEntity {
    @NotNull(message = "parameter_error")
    private BigDecimal amount;
    @NotNull(message = "parameter_error")
    private Long depositLogin;
    @NotNull(message = "parameter_error")
    private Long withdrawLogin;
    private String depositCurrency;
    private String depositPlatform;
    private Long depositType;
    private Long customId;
    private Long cId;
    private String addIp;
    private Date addTime;
    private Long addUser;
}
