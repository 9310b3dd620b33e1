/*
 * Adds nothing to FinanceWithdrawBankTelegraphicAddEntity and inherits all of its fields.
 */
package com.crm.rely.backend.core.entity.finance.withdraw;

import lombok.Data;

@Data
public class FinanceAgentWithdrawBankTelegraphicAddEntity extends FinanceWithdrawBankTelegraphicAddEntity {
}
