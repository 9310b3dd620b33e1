/*
 * Carries only a record id, which has no validation rule.
 */
package com.crm.rely.backend.core.entity.finance.custom;

import lombok.Data;

@Data
public class FinanceCustomTransferApproveManagerEntity {
    private Long id;
}
