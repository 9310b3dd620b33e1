/*
 * Two BigDecimal bounds, maxAmount and minAmount, each null until set.
 */
package com.crm.rely.backend.core.dto.finance.follow.transfer;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceFollowTransferInfoDto {
    private BigDecimal maxAmount;
    private BigDecimal minAmount;
}
