/*
 * Same shape as the deposit add entity minus email: merId, seqId, amount, notifyUrl, channelCode,
 * payType, extParam, callbackStatus, callbackNumber and status.
 */
package com.crm.rely.backend.core.entity.merchant.pay.withdraw;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class MerchantPayWithdrawAddEntity {
    private Long merId;
    private String seqId;
    private BigDecimal amount;
    private String notifyUrl;
    private String channelCode;
    private String payType;
    private String extParam;
    private Integer callbackStatus;
    private Integer callbackNumber;
    private Integer status;
}
