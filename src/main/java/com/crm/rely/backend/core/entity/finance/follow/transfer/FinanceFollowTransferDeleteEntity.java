/*
 * Lists the ids to delete. Validation rejects a null list with parameter_error but allows an empty
 * one.
 */
package com.crm.rely.backend.core.entity.finance.follow.transfer;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceFollowTransferDeleteEntity {
    @NotNull(message = "parameter_error")
    private List<Long> ids;
}
