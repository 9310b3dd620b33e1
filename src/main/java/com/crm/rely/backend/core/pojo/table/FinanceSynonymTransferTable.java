/*
 * JPA entity for finance_synonym_transfer, describing a movement between two accounts. Each side,
 * withdraw and deposit, has its own login, platform, currency, amount, status and ticket, while
 * serial, amount and status describe the record as a whole.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "finance_synonym_transfer")
public class FinanceSynonymTransferTable extends BaseTable {
    private String serial;
    /**
     * This overall amount is stored apart from withdrawAmount and depositAmount, each of which
     * sits beside its own side's currency.
     */
    private BigDecimal amount;
    private Integer status;
    private Long withdrawLogin;
    private String withdrawPlatform;
    private String withdrawCurrency;
    private BigDecimal withdrawAmount;
    private Integer withdrawStatus;
    private String withdrawTicket;
    private Long depositLogin;
    private String depositPlatform;
    private String depositCurrency;
    private BigDecimal depositAmount;
    private Integer depositStatus;
    private String depositTicket;
    private String addIp;
    private Long addUser;
}
