/*
 * Maps finance_deposit_give: a serial; customId, cId, agentId and name; a login with loginType and
 * platform; an integer type; a currency and amount beside a separate depositCurrency,
 * depositAmount and depositStatus; a BigDecimal creditLimit; giveSource and giveContent; and the
 * adding IP and user.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "finance_deposit_give")
public class FinanceDepositGiveTable extends BaseTable {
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
    private String depositCurrency;
    private BigDecimal depositAmount;
    private Integer depositStatus;
    private BigDecimal creditLimit;
    private Integer giveSource;
    private String giveContent;
    private String addIp;
    private Long addUser;
}
