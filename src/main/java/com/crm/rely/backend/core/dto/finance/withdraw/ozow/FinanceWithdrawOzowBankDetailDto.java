/*
 * Holds three strings per bank: a group id, a group name and universalBranchCode.
 */
package com.crm.rely.backend.core.dto.finance.withdraw.ozow;

import lombok.Data;

@Data
public class FinanceWithdrawOzowBankDetailDto {
    private String bankGroupId;
    private String bankGroupName;
    private String universalBranchCode;
}
