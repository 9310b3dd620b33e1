/*
 * JPA entity for sys_remit_channel, describing a channel with code, names, icons and introductions
 * in two languages. It also holds currency and transformCurrency, request and withdraw URLs, a
 * String type, valid and bankValid flags, subIndex, amount bounds and audit fields.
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
@Table(name = "sys_remit_channel")
public class SysRemitChannelTable extends BaseTable {
    private String code;
    private String name;
    private String enName;
    private String icon;
    private String enIcon;
    private String introduce;
    private String enIntroduce;
    private String currency;
    private String transformCurrency;
    private String requestUrl;
    private String withdrawUrl;
    private String type;
    private Integer valid;
    private Integer bankValid;
    private Integer subIndex;
    private BigDecimal minAmount;
    private BigDecimal maxAmount;
    /**
     * countrys, cIds and excludeCIds are each a single String column. The entity does no parsing,
     * so any list held inside them is read by callers.
     */
    private String countrys;
    private String cIds;
    private String excludeCIds;
    private String addIp;
    private Long addUser;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
