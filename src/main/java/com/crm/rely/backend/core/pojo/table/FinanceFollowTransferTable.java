/*
 * JPA entity for finance_follow_transfer: one transfer record holding customer and account
 * identifiers, a currency with a BigDecimal amount, and integer type and status codes, with Lombok
 * accessors.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "finance_follow_transfer")
public class FinanceFollowTransferTable extends BaseTable {
    private String serial;
    private Long customId;
    private Long cId;
    private String name;
    private Long login;
    private Long loginType;
    private String platform;
    private String currency;
    private BigDecimal amount;
    /**
     * transferType, status and tradeStatus are nullable Integer codes, and this class gives them
     * no meaning.
     */
    private Integer transferType;
    private Integer status;
    private Integer tradeStatus;
    private String addIp;
    private Long addUser;
}
