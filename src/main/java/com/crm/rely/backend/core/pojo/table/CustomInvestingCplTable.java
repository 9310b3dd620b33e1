/*
 * Maps custom_investing_cpl: a cId with a subId string and a depositSuccess integer.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "custom_investing_cpl")
public class CustomInvestingCplTable extends BaseTable {
    private Long cId;
    private String subId;
    private Integer depositSuccess;
}
