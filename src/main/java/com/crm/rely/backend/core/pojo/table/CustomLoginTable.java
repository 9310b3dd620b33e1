/*
 * Maps custom_login: a login on a platform with currency and type, tied to customId, cId and
 * agentId; activation, valid, loginStatus, loginStatusNumber and creditLoss integers; a
 * closeFunctions string; and BigDecimal cumulative and quota amounts.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "custom_login")
public class CustomLoginTable extends BaseTable {
    private Long customId;
    private Long cId;
    private Long agentId;
    private Long login;
    private String platform;
    private String currency;
    private Long type;
    private Integer activation;
    private Integer valid;
    private Integer loginStatus;
    private Integer loginStatusNumber;
    private String closeFunctions;
    private Integer creditLoss;
    private BigDecimal cumulativeAmount;
    private BigDecimal quotaAmount;
}
