/*
 * Base of the withdraw add beans. It holds the amount, login, customId, cId, agentId and salesId,
 * the payType, bankCode and channelType codes, the source and transform currencies, and addTime.
 * The bank, telegraphic, card, digital-currency and wallet classes extend it.
 */
package com.crm.rely.backend.core.entity.finance.withdraw;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class FinanceWithdrawBaseAddEntity {
    private BigDecimal amount;
    private Long login;
    private Long customId;
    private Long cId;
    private Long agentId;
    private Long salesId;
    private String payType;
    private String bankCode;
    private String channelType;
    private String currency;
    private String transformCurrency;
    private Date addTime;
}
