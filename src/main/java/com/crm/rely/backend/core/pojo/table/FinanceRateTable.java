/*
 * JPA entity for finance_rate: each row stores a BigDecimal rate from currency to
 * transformCurrency, told apart by an Integer type.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "finance_rate")
public class FinanceRateTable extends BaseTable {
    private Integer type;
    private String currency;
    private String transformCurrency;
    private BigDecimal rate;
}
