/*
 * JPA entity for sys_kyc_config, pairing a code with a country and an Integer enable flag.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "sys_kyc_config")
public class SysKycConfigTable extends BaseTable {
    private String code;
    private String country;
    private Integer enable;
}
