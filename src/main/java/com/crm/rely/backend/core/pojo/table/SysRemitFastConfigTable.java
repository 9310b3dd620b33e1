/*
 * JPA entity for sys_remit_fast_config, giving a nullable minAmount and maxAmount range for each
 * payType and country.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "sys_remit_fast_config")
public class SysRemitFastConfigTable extends BaseTable {
    private String payType;
    private String country;
    private BigDecimal minAmount;
    private BigDecimal maxAmount;
}
