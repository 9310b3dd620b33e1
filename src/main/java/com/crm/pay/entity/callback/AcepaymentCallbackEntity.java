/*
 * Carries a payment callback's app, currency, chain, order numbers, prices and sign as strings,
 * with accessors from Lombok.
 */
package com.crm.pay.entity.callback;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class AcepaymentCallbackEntity {
    @JSONField(name = "app_id")
    private String appId;
    @JSONField(name = "currency")
    private String currency;
    @JSONField(name = "currency_chain_id")
    private String currencyChainId;
    @JSONField(name = "order_sn")
    private String orderSn;
    @JSONField(name = "total_price")
    private String totalPrice;
    @JSONField(name = "real_price")
    private String realPrice;
    @JSONField(name = "store_order_sn")
    private String storeOrderSn;
    private String sign;
}
