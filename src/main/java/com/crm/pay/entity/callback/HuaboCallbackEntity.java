/*
 * Eleven string fields; amount and income are kept apart, and paySuccTime and backType are plain
 * text as well.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class HuaboCallbackEntity {
    private String payOrderId;
    private String mchId;
    private String appId;
    private String productId;
    private String mchOrderNo;
    private String amount;
    private String income;
    private String status;
    private String paySuccTime;
    private String backType;
    private String sign;
}
