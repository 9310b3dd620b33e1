/*
 * Adds nothing to FinanceCommentTable and declares no @Entity. Every member is inherited.
 */
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.FinanceCommentTable;

public class FinanceCommentView extends FinanceCommentTable {
}
