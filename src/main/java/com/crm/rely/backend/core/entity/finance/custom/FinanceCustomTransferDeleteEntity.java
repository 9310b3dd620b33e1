/*
 * Lists the ids to delete. Validation rejects a null list but allows an empty one.
 */
package com.crm.rely.backend.core.entity.finance.custom;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceCustomTransferDeleteEntity {
    @NotNull(message = "parameter_error")
    private List<Long> ids;
}
