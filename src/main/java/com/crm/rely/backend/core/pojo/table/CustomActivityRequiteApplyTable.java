/*
 * Maps table custom_activity_requite_apply: the inherited id and addTime plus one customId column.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "custom_activity_requite_apply")
public class CustomActivityRequiteApplyTable extends BaseTable {
    private Long customId;
}
