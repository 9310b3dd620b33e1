/*
 * Maps a result object whose JSON keys are capitalized onto Java fields through fastjson, and
 * Lombok generates the accessors, equals and toString.
 */
package com.crm.pay.dto.callback.vertu;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class VertuResultContentDto {
    /**
     * 状态
     */
    @JSONField(name = "Status")
    private String status;
    /**
     * 商户交易号
     */
    @JSONField(name = "MerchantTransactionID")
    private String merchantTransactionId;
    /**
     * 认证码
     */
    @JSONField(name = "AuthenticateCode")
    private String authenticateCode;
}
