/*
 * Reuses the FinanceTransferRiskRemindTable fields as they are; this subclass declares nothing
 * new.
 */
package com.crm.rely.backend.core.dto.finance.transfer.risk.remind;

import com.crm.rely.backend.core.pojo.table.FinanceTransferRiskRemindTable;

public class FinanceTransferRiskRemindSearchDto extends FinanceTransferRiskRemindTable {
}
