/*
 * Maps finance_balance: a serial, a login on a platform with currency and amount, a tradeStatus
 * integer, a callbackMq string, note and errNote text, and the adding IP and user.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "finance_balance")
public class FinanceBalanceTable extends BaseTable {
    private String serial;
    private Long login;
    private String platform;
    private String currency;
    private BigDecimal amount;
    private Integer tradeStatus;
    private String callbackMq;
    private String note;
    private String errNote;
    private String addIp;
    private Long addUser;
}
