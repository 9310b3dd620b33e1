/*
 * Maps custom_kyc_approve, linking a customId to an integer status, plus inherited id and addTime.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "custom_kyc_approve")
public class CustomKycApproveTable extends BaseTable {
    private Long customId;
    private Integer status;
}
