/*
 * JPA entity for finance_trade_interest, one interest record per row for an account identified by
 * login, loginType and platform. It keeps two amount and currency pairs, amount with currency and
 * tradeAmount with tradeCurrency, plus integer type, tradeStatus and interestSource codes and
 * free-text interestContent.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "finance_trade_interest")
public class FinanceTradeInterestTable extends BaseTable {
    private String serial;
    private Long customId;
    private Long cId;
    private Long agentId;
    private String name;
    private Long login;
    private Long loginType;
    private String platform;
    private Integer type;
    private String currency;
    private BigDecimal amount;
    private String tradeCurrency;
    private BigDecimal tradeAmount;
    private Integer tradeStatus;
    private Integer interestSource;
    private String interestContent;
    private String addIp;
    private Long addUser;
}
