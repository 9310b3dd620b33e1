/*
 * JPA entity for finance_follow_withdraw, holding a withdrawal by customer and login on a platform
 * with status codes and add audit fields.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "finance_follow_withdraw")
public class FinanceFollowWithdrawTable extends BaseTable {
    private String serial;
    private Long customId;
    private Long cId;
    private Long login;
    private String platform;
    private BigDecimal amount;
    private String currency;
    /**
     * Two amount and currency pairs are kept, amount with currency and withdrawAmount with
     * withdrawCurrency, and nothing here relates them.
     */
    private BigDecimal withdrawAmount;
    private String withdrawCurrency;
    private Integer withdrawStatus;
    private Integer status;
    private Integer endValid;
    private String addIp;
    private Long addUser;
}
