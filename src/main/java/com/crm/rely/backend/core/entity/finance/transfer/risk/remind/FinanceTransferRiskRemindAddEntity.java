/*
 * Records one transfer for a risk reminder: its serial, customId, cId and name, the agent and
 * sales ids, and the overall amount. For each of the withdraw and deposit sides it holds the
 * login, platform, currency and amount, plus audit fields. The two side amounts are separate
 * fields, and nothing here derives one from the other.
 */
package com.crm.rely.backend.core.entity.finance.transfer.risk.remind;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class FinanceTransferRiskRemindAddEntity {
    private String serial;
    private Long customId;
    private Long cId;
    private String name;
    private Long agentId;
    private Long salesId;
    private BigDecimal amount;
    private Long withdrawLogin;
    private String withdrawPlatform;
    private String withdrawCurrency;
    private BigDecimal withdrawAmount;
    private Long depositLogin;
    private String depositPlatform;
    private String depositCurrency;
    private BigDecimal depositAmount;
    private String addIp;
    private Date addTime;
    private Long addUser;
}
