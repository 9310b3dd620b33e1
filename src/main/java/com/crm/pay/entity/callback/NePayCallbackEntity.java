/*
 * fastjson binds snake_case keys to camelCase fields through the annotations; data stays a raw
 * string and sign is kept as sent.
 */
package com.crm.pay.entity.callback;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class NePayCallbackEntity {
    @JSONField(name = "http_status_code")
    private int httpStatusCode;
    private String data;
    private String username;
    private String amount;
    @JSONField(name = "order_number")
    private String orderNumber;
    @JSONField(name = "system_order_number")
    private String systemOrderNumber;
    /**
     * Primitive int, so an absent status reads as 0.
     */
    private int status;
    private String sign;
}
