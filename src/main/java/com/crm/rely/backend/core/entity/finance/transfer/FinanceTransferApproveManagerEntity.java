/*
 * Carries only a record id, with no validation rule on it.
 */
package com.crm.rely.backend.core.entity.finance.transfer;

import lombok.Data;

@Data
public class FinanceTransferApproveManagerEntity {
    private Long id;
}
