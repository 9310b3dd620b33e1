/*
 * fastjson binds the capitalised keys to these camelCase fields through the annotations, and
 * Lombok still names the accessors after the field, as in getMerchantId.
 */
package com.crm.pay.entity.callback;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class VertuCallbackEntity {
    /**
     * No annotation here, so the key stays channelCode.
     */
    private String channelCode;
    @JSONField(name = "MerchantID")
    private String merchantId;
    @JSONField(name = "MerchantTransactionID")
    private String merchantTransactionId;
    @JSONField(name = "TransactionID")
    private String transactionId;
    @JSONField(name = "Amount")
    private String amount;
    @JSONField(name = "Currency")
    private String currency;
    @JSONField(name = "Status")
    private String status;
    @JSONField(name = "AuthenticateCode")
    private String authenticateCode;
}
