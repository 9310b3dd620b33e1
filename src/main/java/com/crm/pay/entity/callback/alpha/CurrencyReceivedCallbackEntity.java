/*
 * Holds a callback's currency type, gross amount and amount after fee as strings; fastjson
 * serializes them in ordinal order, currency first.
 */
package com.crm.pay.entity.callback.alpha;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class CurrencyReceivedCallbackEntity {
    /**
     * 交易金额的类型
     */
    @JSONField(ordinal = 1)
    private String currency;
    /**
     * 交易金额
     */
    @JSONField(ordinal = 2)
    private String amount;
    /**
     * 到账金额
     */
    @JSONField(ordinal = 3)
    private String amount_minus_fee;
}
