/*
 * Carries the 77 channel's callback, where fastjson @JSONField maps each snake_case JSON key to
 * its camelCase field, and Lombok @Data supplies accessors.
 */
package com.crm.pay.entity.callback.long77;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

/**
 * 77通道回调类
 */
@Data
public class Long77CallbackEntity {
    /**
     * 商户号
     */
    @JSONField(name="partner_id")
    private String partnerId;

    /**
     * 平台订单号
     */
    @JSONField(name="system_order_code")
    private String systemOrderCode;

    /**
     * 商户订单号
     */
    @JSONField(name="partner_order_code")
    private String partnerOrderCode;

    @JSONField(name="channel_code")
    private String channelCode;

    /**
     * The amount stays a string, and this class does no numeric parsing.
     */
    @JSONField(name="amount")
    private String amount;

    @JSONField(name="request_time")
    private String requestTime;

    @JSONField(name="extra_data")
    private String extraData;

    /**
     * This nested object is bound to its own payment entity type.
     */
    @JSONField(name="payment")
    private Long77PaymentCallbackEntity payment;

    private String sign;

}
