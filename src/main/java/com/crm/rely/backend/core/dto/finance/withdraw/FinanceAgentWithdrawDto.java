/*
 * Inherits FinanceWithdrawDto with its balance fields, adding nothing further.
 */
package com.crm.rely.backend.core.dto.finance.withdraw;

public class FinanceAgentWithdrawDto extends FinanceWithdrawDto {
}
