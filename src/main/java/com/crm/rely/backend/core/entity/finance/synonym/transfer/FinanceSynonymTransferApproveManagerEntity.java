/*
 * Carries only a record id, with no validation rule on it.
 */
package com.crm.rely.backend.core.entity.finance.synonym.transfer;

import lombok.Data;

@Data
public class FinanceSynonymTransferApproveManagerEntity {
    private Long id;
}
