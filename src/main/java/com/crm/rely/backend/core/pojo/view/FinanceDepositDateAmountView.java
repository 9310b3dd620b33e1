/*
 * Holds a single BigDecimal amount and extends no entity class.
 */
package com.crm.rely.backend.core.pojo.view;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class FinanceDepositDateAmountView {
    private BigDecimal amount;
}
