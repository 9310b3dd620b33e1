/*
 * JPA entity for merchant_pay_channel_bank, associating a merId and channelCode with a code and an
 * Integer valid flag.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "merchant_pay_channel_bank")
public class MerchantPayChannelBankTable extends BaseTable {
    private Long merId;
    private String channelCode;
    private String code;
    private Integer valid;
}
