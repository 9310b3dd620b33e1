/*
 * JPA entity for merchant_pay_log, recording an entry by merId and seqId with channelCode,
 * payType, amount, notifyUrl, extParam, callbackLog text and a note.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "merchant_pay_log")
public class MerchantPayLogTable extends BaseTable {
    private Long merId;
    private String seqId;
    private String channelCode;
    private String payType;
    private BigDecimal amount;
    private String notifyUrl;
    private String extParam;
    private String callbackLog;
    private String note;
}
