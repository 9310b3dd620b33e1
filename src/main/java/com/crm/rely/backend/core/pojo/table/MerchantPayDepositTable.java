/*
 * JPA entity for merchant_pay_deposit: a deposit keyed by merId, seqId and merSerial, with
 * channelCode, payType, amount, email, notifyUrl and extParam. Alongside these it keeps status,
 * callback state and modify fields.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;
import java.util.Date;

@Data
@Entity
@Table(name = "merchant_pay_deposit")
public class MerchantPayDepositTable extends BaseTable {
    private Long merId;
    private String seqId;
    private String merSerial;
    private String channelCode;
    private String payType;
    private BigDecimal amount;
    private String email;
    private String notifyUrl;
    private String extParam;
    private Integer status;
    private Integer callbackStatus;
    /**
     * callbackNumber is a nullable Integer, so unboxing it while it is null throws
     * NullPointerException.
     */
    private Integer callbackNumber;
    private String note;
    private Date modifyTime;
    private Long modifyUser;
}
