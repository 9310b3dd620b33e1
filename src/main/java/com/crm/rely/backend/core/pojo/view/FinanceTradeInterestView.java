/*
 * Adds nothing to FinanceTradeInterestTable and declares no @Entity. Every member is inherited.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceTradeInterestTable;

public class FinanceTradeInterestView extends FinanceTradeInterestTable {
}
