/*
 * JPA entity for finance_withdraw_email. Its only field of its own is a country string, with
 * Lombok accessors.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "finance_withdraw_email")
public class FinanceWithdrawEmailTable extends BaseTable {
    private String country;
}
