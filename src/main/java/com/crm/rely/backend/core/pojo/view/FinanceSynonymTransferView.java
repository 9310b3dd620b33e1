/*
 * Adds nothing to FinanceSynonymTransferTable and declares no @Entity. Every member is inherited.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceSynonymTransferTable;

public class FinanceSynonymTransferView extends FinanceSynonymTransferTable {
}
