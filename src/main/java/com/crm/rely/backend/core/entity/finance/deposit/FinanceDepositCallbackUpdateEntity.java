/*
 * Carries callback results matched by serial: the ticket, channelSerial, callbackStatus and
 * callbackTime, a note, the rate, amount and transformAmount, and the raw callbackData text.
 */
package com.crm.rely.backend.core.entity.finance.deposit;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class FinanceDepositCallbackUpdateEntity {
    private String serial;
    private String ticket;
    private String channelSerial;
    private Integer callbackStatus;
    private Date callbackTime;
    private String note;
    private BigDecimal rate;
    private BigDecimal amount;
    private BigDecimal transformAmount;
    private String callbackData;
}
