/*
 * Carries only a record id, with no validation rule on it.
 */
package com.crm.rely.backend.core.entity.finance.follow.transfer;

import lombok.Data;

@Data
public class FinanceFollowTransferApproveManagerEntity {
    private Long id;
}
