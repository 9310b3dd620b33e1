package com.crm.pay.entity.acepayment;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * 加密货币支付订单信息
 */
@Data
public class AcepaymentOrderInfoEntity {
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

    /**
     * 商品名称
     */
    @JSONField(name = "good_name")
    private String goodName;

    /**
     * 币种链 ID
     */
    @JSONField(name = "currency_chain_id")
    private String currencyChainId;

    /**
     * 币种编码
     */
    @JSONField(name = "currency_code")
    private String currencyCode;

    /**
     * 总价
     */
    @JSONField(name = "total_price")
    private String totalPrice;

    /**
     * 实际价格
     */
    @JSONField(name = "real_price")
    private String realPrice;

    /**
     * 付款地址
     */
    private String address;

    /**
     * 交易ID
     */
    private String txid;

    /**
     * 订单状态
     */
    private String status;

    /**
     * 订单状态名称
     */
    @JSONField(name = "status_name")
    private String statusName;

    /**
     * 通知次数
     */
    @JSONField(name = "notify_times")
    private String notifTimes;

    /**
     * 是否结算
     */
    @JSONField(name = "is_settled")
    private String isSettled;

    /**
     * 是否测试
     */
    @JSONField(name = "is_test")
    private String isTest;

    /**
     * 下单时间
     */
    @JSONField(name = "created_at")
    private String createdAt;

    /**
     * 通知时间
     */
    @JSONField(name = "notify_at")
    private String notifyAt;

    /**
     * 支付时间
     */
    @JSONField(name = "paid_at")
    private String paidAt;

    /**
     * 结算时间
     */
    @JSONField(name = "settled_at")
    private String settledAt;

}
