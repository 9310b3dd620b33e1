/*
 * JPA entity for sys_config: a row pairing a code with a string value.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "sys_config")
public class SysConfigTable extends BaseTable {
    private String code;
    private String value;
}
