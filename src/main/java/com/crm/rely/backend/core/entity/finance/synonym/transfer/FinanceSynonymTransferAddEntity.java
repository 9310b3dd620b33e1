/*
 * Carries an amount plus depositLogin and withdrawLogin. Validation rejects a null in any of these
 * three with parameter_error, and the audit fields may stay null.
 */
package com.crm.rely.backend.core.entity.finance.synonym.transfer;

import java.math.BigDecimal;
import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceSynonymTransferAddEntity {
    @NotNull(message = "parameter_error")
    private BigDecimal amount;
    @NotNull(message = "parameter_error")
    private Long depositLogin;
    @NotNull(message = "parameter_error")
    private Long withdrawLogin;
    private String addIp;
    private Date addTime;
    private Long addUser;
}
