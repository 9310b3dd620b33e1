/*
 * Maps finance_agent_transfer, a transfer stored with withdraw and deposit sides: each side has
 * custom, cId, agent and sales ids, a name, login, platform, type, currency, amount, status and
 * ticket. Shared fields are serial, a top-level amount and status, activityTwoPercentGive, and the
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
@Table(name = "finance_agent_transfer")
public class FinanceAgentTransferTable extends BaseTable {
    private String serial;
    private BigDecimal amount;
    private Integer status;
    private Integer activityTwoPercentGive;
    private Long withdrawCustomId;
    private Long withdrawCId;
    private String withdrawName;
    private Long withdrawAgentId;
    private Long withdrawSalesId;
    private Long withdrawLogin;
    private String withdrawPlatform;
    private Long withdrawType;
    private String withdrawCurrency;
    private BigDecimal withdrawAmount;
    private Integer withdrawStatus;
    private String withdrawTicket;
    /**
     * The deposit fields mirror the twelve withdraw fields above one for one, in the same order.
     */
    private Long depositCustomId;
    private Long depositCId;
    private String depositName;
    private Long depositAgentId;
    private Long depositSalesId;
    private Long depositLogin;
    private String depositPlatform;
    private Long depositType;
    private String depositCurrency;
    private BigDecimal depositAmount;
    private Integer depositStatus;
    private String depositTicket;
    private String addIp;
    private Long addUser;
}
