/*
 * JPA entity for finance_withdraw_request, tying a serial to a requestId along with an address, a
 * BigDecimal amount and an integer withdrawInfoType.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "finance_withdraw_request")
public class FinanceWithdrawRequestTable extends BaseTable {
    private String serial;
    private String requestId;
    private String address;
    private BigDecimal amount;
    private Integer withdrawInfoType;
}
