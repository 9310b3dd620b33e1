/*
 * Extends FinanceCommentView without adding any fields or methods of its own.
 */
package com.crm.rely.backend.core.dto.finance.comment;

import com.crm.rely.backend.core.pojo.view.FinanceCommentView;

public class FinanceCommentDto extends FinanceCommentView {
}
