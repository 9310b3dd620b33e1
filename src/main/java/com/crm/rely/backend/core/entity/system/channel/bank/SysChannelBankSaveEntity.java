/*
 * Saves one channel bank row: id, channelCode, code, name and enName, currency, BigDecimal rate
 * and min and max amounts, free, valid and subIndex integers, and the ip, time and user.
 */
package com.crm.rely.backend.core.entity.system.channel.bank;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class SysChannelBankSaveEntity {
    private Long id;
    private String channelCode;
    private String code;
    private String name;
    private String enName;
    private String currency;
    private BigDecimal rate;
    private BigDecimal minAmount;
    private BigDecimal maxAmount;
    private Integer free;
    private Integer valid;
    private Integer subIndex;
    private String ip;
    private Date time;
    private Long user;
}
