/*
 * Names a bank by code and channelCode; both must be non-blank, or validation reports
 * parameter_error.
 */
package com.crm.rely.backend.core.entity.system.channel.bank;

import lombok.Data;
import org.hibernate.validator.constraints.NotBlank;

@Data
public class SysChannelBankByCodeEntity {
    @NotBlank(message = "parameter_error")
    private String code;
    @NotBlank(message = "parameter_error")
    private String channelCode;
}
