/*
 * Names a remit channel by code; null or blank fails validation.
 */
package com.crm.rely.backend.core.entity.system.remit;

import lombok.Data;
import org.hibernate.validator.constraints.NotBlank;

@Data
public class SysRemitChannelByCodeEntity {
    @NotBlank(message = "parameter_error")
    private String code;
}
