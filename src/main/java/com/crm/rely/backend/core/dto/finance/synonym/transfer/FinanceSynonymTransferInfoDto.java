/*
 * Carries maxAmount and minAmount as BigDecimal; neither has a default value.
 */
package com.crm.rely.backend.core.dto.finance.synonym.transfer;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceSynonymTransferInfoDto {
    private BigDecimal maxAmount;
    private BigDecimal minAmount;
}
