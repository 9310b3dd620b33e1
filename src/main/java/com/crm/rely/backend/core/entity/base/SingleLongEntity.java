/*
 * Wraps a single Long id; bean validation rejects a null id with the key parameter_error.
 */
package com.crm.rely.backend.core.entity.base;

import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class SingleLongEntity {
    @NotNull(message = "parameter_error")
    private Long id;
}
