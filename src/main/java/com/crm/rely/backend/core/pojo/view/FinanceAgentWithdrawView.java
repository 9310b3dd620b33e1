/*
 * Adds nothing to FinanceAgentWithdrawTable and declares no @Entity. Every member is inherited.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceAgentWithdrawTable;

public class FinanceAgentWithdrawView extends FinanceAgentWithdrawTable {
}
