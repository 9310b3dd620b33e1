/*
 * Adds nothing to FinanceBalanceTable and declares no @Entity. Every member is inherited.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceBalanceTable;

public class FinanceBalanceView extends FinanceBalanceTable {
}
