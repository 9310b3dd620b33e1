/*
 * Adds a BigDecimal amount and the card holder name, card number, bank name, province and city.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class FinanceWithdrawNepayEntity extends FinanceWithdrawAutomaticBaseEntity {
    private BigDecimal amount;
    private String bankCardHolderName;
    private String bankCardNumber;
    private String bankName;
    private String bankProvince;
    private String bankCity;
}
