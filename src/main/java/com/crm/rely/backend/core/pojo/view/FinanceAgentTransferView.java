/*
 * Adds nothing to FinanceAgentTransferTable and declares no @Entity. Every member is inherited.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceAgentTransferTable;

public class FinanceAgentTransferView extends FinanceAgentTransferTable {
}
