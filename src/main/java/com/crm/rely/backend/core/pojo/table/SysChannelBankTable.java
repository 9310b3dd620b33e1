/*
 * JPA entity for sys_channel_bank: a bank code under a channelCode, with names, currency, valid
 * flag, subIndex, amount bounds, rate and free, plus add and modify audit fields.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;
import java.util.Date;

@Data
@Entity
@Table(name = "sys_channel_bank")
public class SysChannelBankTable extends BaseTable {
    private String code;
    private String channelCode;
    private String name;
    private String enName;
    private String currency;
    private Integer valid;
    private Integer subIndex;
    /**
     * minAmount and maxAmount are nullable, and this class does not check that the minimum stays
     * at or below the maximum.
     */
    private BigDecimal minAmount;
    private BigDecimal maxAmount;
    private BigDecimal rate;
    private Integer free;
    private String addIp;
    private Long addUser;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
