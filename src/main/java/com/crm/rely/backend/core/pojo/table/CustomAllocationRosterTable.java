/*
 * Maps custom_allocation_roster: a customId with agentId and allocationAgentId, an integer status
 * and a note, on top of id and addTime.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "custom_allocation_roster")
public class CustomAllocationRosterTable extends BaseTable {
    private Long customId;
    private Long agentId;
    private Long allocationAgentId;
    private Integer status;
    private String note;
}
