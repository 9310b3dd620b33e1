/*
 * Logs one merchant payment event: merId and seqId, note and callbackLog text, channelCode,
 * payType, extParam, a BigDecimal amount and notifyUrl.
 */
package com.crm.rely.backend.core.entity.merchant.pay.log;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class MerchantPayLogAddEntity {
    private Long merId;
    private String seqId;
    private String note;
    private String callbackLog;
    private String channelCode;
    private String payType;
    private String extParam;
    private BigDecimal amount;
    private String notifyUrl;
}
