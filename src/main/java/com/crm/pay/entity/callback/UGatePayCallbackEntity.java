/*
 * Holds one payment-channel callback, with signature, timestamp and body plus the merchant order
 * fields, and Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

/**
 * 支付通道回调类
 */
@Data
public class UGatePayCallbackEntity {
    /**
     * 签名
     */
    private String sign;

    /**
     * 时间戳
     */
    private Long timestamp;

    /**
     * Kept as plain text, and no field here carries a parsed form of it.
     */
    private String body;

    /**
     * 商户号UID
     */
    private String MerchantUID;

    /**
     * 商户订单号
     */
    private String MerchantBuyOrderNo;

    /**
     * 订单状态
     */
    private String MerchantBuyOrderStatus;

    /**
     * 订单状态文字
     */
    private String MerchantBuyOrderStatusText;

    /**
     * 发起付款金额
     */
    private String MerchantBuyOrderMoney;

    /**
     * 订单完成时间
     */
    private String OrderFinishTime;

}
