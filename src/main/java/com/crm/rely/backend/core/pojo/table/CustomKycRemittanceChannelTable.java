/*
 * Maps custom_kyc_remittance_channel, pairing a customId with a code string beside id and addTime.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "custom_kyc_remittance_channel")
public class CustomKycRemittanceChannelTable extends BaseTable {
    private Long customId;
    private String code;
}
