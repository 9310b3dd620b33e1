/*
 * Names a remittance channel by a code that must not be blank.
 */
package com.crm.rely.backend.core.entity.system.remittance;

import lombok.Data;
import org.hibernate.validator.constraints.NotBlank;

@Data
public class SysRemittanceChannelByCodeEntity {
    @NotBlank(message = "parameter_error")
    private String code;
}
