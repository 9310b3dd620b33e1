/*
 * Extends FinanceTradeInterestView unchanged, declaring no members of its own.
 */
package com.crm.rely.backend.core.dto.finance.trade.interest;

import com.crm.rely.backend.core.pojo.view.FinanceTradeInterestView;

public class FinanceTradeInterestDto extends FinanceTradeInterestView {
}
