/*
 * Inherits all of FinanceDepositGiveView and declares no further members.
 */
package com.crm.rely.backend.core.dto.finance.deposit.give;

import com.crm.rely.backend.core.pojo.view.FinanceDepositGiveView;

public class FinanceDepositGiveDto extends FinanceDepositGiveView {
}
