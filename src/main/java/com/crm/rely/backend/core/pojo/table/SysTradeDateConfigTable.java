/*
 * JPA entity for sys_trade_date_config, mapping a tradeDate to an Integer isTrade flag.
 * java.util.Date also holds a time of day.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Date;

@Data
@Entity
@Table(name = "sys_trade_date_config")
public class SysTradeDateConfigTable extends BaseTable {
    private Date tradeDate;
    private Integer isTrade;
}
