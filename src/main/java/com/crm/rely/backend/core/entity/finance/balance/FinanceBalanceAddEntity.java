/*
 * Holds an amount for one login together with a serial, callbackMq and note. Audit fields record
 * who added it, from which address and when.
 */
package com.crm.rely.backend.core.entity.finance.balance;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class FinanceBalanceAddEntity {
    private Long login;
    private BigDecimal amount;
    private String serial;
    private String callbackMq;
    private String note;
    private String addIp;
    private Date addTime;
    private Long addUser;
}
