/*
 * Subclass of FinanceDepositView with no members of its own.
 */
package com.crm.rely.backend.core.dto.finance.deposit;

import com.crm.rely.backend.core.pojo.view.FinanceDepositView;

public class FinanceDepositDto extends FinanceDepositView {
}
