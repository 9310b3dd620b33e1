/*
 * Adds nothing to FinanceBalanceView; it carries the view's properties unchanged.
 */
package com.crm.rely.backend.core.dto.finance.balance;

import com.crm.rely.backend.core.pojo.view.FinanceBalanceView;

public class FinanceBalanceDto extends FinanceBalanceView {
}
