/*
 * Extends the add input with a required id and with country and state lists, which the add entity
 * lacks.
 */
package com.crm.rely.backend.core.entity.system.remittance;

import javax.validation.constraints.NotNull;
import lombok.Data;

import java.util.List;

@Data
public class SysRemittanceChannelUpdateEntity extends SysRemittanceChannelAddEntity {
    @NotNull(message = "parameter_error")
    private Long id;
    private List<String> countrys;
    private List<String> states;
}
