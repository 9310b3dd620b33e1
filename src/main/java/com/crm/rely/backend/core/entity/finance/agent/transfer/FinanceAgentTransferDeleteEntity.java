/*
 * Lists the ids to delete. Validation rejects a null list but lets an empty one through.
 */
package com.crm.rely.backend.core.entity.finance.agent.transfer;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FinanceAgentTransferDeleteEntity {
    @NotNull(message = "parameter_error")
    private List<Long> ids;
}
