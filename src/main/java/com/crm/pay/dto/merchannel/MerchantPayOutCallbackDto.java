/*
 * Same ten fields as MerchantPayInCallbackDto in the same order, plus an errorMsg string placed
 * just before sign.
 */
package com.crm.pay.dto.merchannel;

import lombok.Data;

@Data
public class MerchantPayOutCallbackDto {
    private Long merId;
    private String callbackTime;
    private String seqId;
    private String merSerial;
    private String amount;
    private String channelCode;
    private String payType;
    private String extParam;
    private Integer status;
    private String errorMsg;
    private String sign;
}
