/*
 * JPA entity for user_info, mapping ibNo and salesId on top of whatever BaseTable maps.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "user_info")
public class UserInfoTable extends BaseTable {
    private String ibNo;
    private Long salesId;
}
