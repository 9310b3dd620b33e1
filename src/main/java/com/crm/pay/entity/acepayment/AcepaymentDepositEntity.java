package com.crm.pay.entity.acepayment;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * 加密货币支付充值信息
 */
@Data
public class AcepaymentDepositEntity {
    /**
     * 您的商户号
     */
    @JSONField(name = "app_id")
    private String appId;

    /**
     * 订单号
     */
    @JSONField(name = "order_sn")
    private String orderSn;

    /**
     * 商户订单号
     */
    @JSONField(name = "store_order_sn")
    private String storeOrderSn;
}
