/*
 * Holds a BigDecimal upper and lower amount bound; either may be null.
 */
package com.crm.rely.backend.core.dto.finance.agent.transfer;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceAgentTransferInfoDto {
    private BigDecimal maxAmount;
    private BigDecimal minAmount;
}
