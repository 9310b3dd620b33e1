/*
 * JPA entity for sys_remit_exclude_cid. Each row holds a single Long cId.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "sys_remit_exclude_cid")
public class SysRemitExcludeCidTable extends BaseTable {
    private Long cId;
}
