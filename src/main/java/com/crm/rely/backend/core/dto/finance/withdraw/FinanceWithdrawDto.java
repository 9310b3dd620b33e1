/*
 * Extends FinanceWithdrawView with a statusName and the same five account figures that
 * AccountBalanceDto holds.
 */
package com.crm.rely.backend.core.dto.finance.withdraw;

import com.crm.rely.backend.core.pojo.view.FinanceWithdrawView;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceWithdrawDto extends FinanceWithdrawView {
    private String statusName;
    private BigDecimal balance;
    private BigDecimal equity;
    private BigDecimal credit;
    private BigDecimal floating;
    private Integer leverage;
}
