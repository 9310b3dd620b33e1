/*
 * JPA entity for finance_withdraw_refund. It links a refund row to a withdrawal through
 * withdrawId, withdrawSerial and withdrawTicket, which are plain columns and not a JPA
 * relationship, so loading it never fetches the withdrawal.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "finance_withdraw_refund")
public class FinanceWithdrawRefundTable extends BaseTable {
    private String serial;
    private Long withdrawId;
    private String withdrawSerial;
    private String withdrawTicket;
    private Long customId;
    private Long login;
    private Long loginType;
    private String platform;
    private BigDecimal amount;
    /**
     * amount has no currency of its own. withdrawCurrency and withdrawRefundCurrency are stored as
     * two separate columns.
     */
    private String withdrawCurrency;
    private String withdrawRefundCurrency;
    private Integer refundStatus;
    private String addIp;
    private Long addUser;
}
