/*
 * Maps finance_deposit_address: a serial, an address with content text, a Boolean isUsed that may
 * also be null, and the lastUsendTime Date.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Date;

@Data
@Entity
@Table(name = "finance_deposit_address")
public class FinanceDepositAddressTable extends BaseTable {
    private String serial;
    private String address;
    private String content;
    private Boolean isUsed;
    private Date lastUsendTime;
}
