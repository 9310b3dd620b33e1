/*
 * Identifies a remit channel to delete by a required non-null id, with email and emailCode.
 */
package com.crm.rely.backend.core.entity.system.remit;

import javax.validation.constraints.NotNull;
import lombok.Data;

@Data
public class SysRemitChannelDeleteEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private String email;
    private String emailCode;
}
