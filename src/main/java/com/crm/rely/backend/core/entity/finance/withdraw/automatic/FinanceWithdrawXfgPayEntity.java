/*
 * Adds a BigDecimal amount and the bank name, card number and holder name to the automatic base
 * fields.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class FinanceWithdrawXfgPayEntity extends FinanceWithdrawAutomaticBaseEntity {
    private BigDecimal amount;
    private String bankName;
    private String bankCardNum;
    private String bankUname;
}
