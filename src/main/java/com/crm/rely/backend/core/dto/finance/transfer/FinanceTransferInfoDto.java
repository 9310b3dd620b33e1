/*
 * Two BigDecimal amount bounds, max and min, both null by default.
 */
package com.crm.rely.backend.core.dto.finance.transfer;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceTransferInfoDto {
    private BigDecimal maxAmount;
    private BigDecimal minAmount;
}
