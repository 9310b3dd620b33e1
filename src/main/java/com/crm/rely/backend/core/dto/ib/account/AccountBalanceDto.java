/*
 * Holds four BigDecimal account figures plus an integer leverage; FinanceWithdrawDto declares the
 * same five fields.
 */
package com.crm.rely.backend.core.dto.ib.account;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class AccountBalanceDto {
    private BigDecimal balance;
    private BigDecimal equity;
    private BigDecimal credit;
    private BigDecimal floating;
    private Integer leverage;
}
