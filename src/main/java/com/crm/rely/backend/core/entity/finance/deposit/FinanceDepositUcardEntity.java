/*
 * Carries a serial, a card number and an email code together.
 */
package com.crm.rely.backend.core.entity.finance.deposit;

import lombok.Data;

@Data
public class FinanceDepositUcardEntity {
    private String serial;
    private String cardNo;
    private String emailCode;
}
