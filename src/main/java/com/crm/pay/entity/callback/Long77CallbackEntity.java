package com.crm.pay.entity.callback;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

/**
 * 77支付回调实体类
 */
@Data
public class Long77CallbackEntity {

    // 平台号
    @JSONField(name = "partner_id")
    private String partnerId;

    // 平台流水
    @JSONField(name = "system_order_code")
    private String systemOrderCode;

    // 订单流水
    @JSONField(name = "partner_order_code")
    private String partnerOrderCode;

    // 通道号
    @JSONField(name = "channel_code")
    private String channelCode;

    // 金额
    @JSONField(name = "amount")
    private String amount;

    // 请求时间
    @JSONField(name = "request_time")
    private String requestTime;

    // 附加数据
    @JSONField(name = "extra_data")
    private String extraData;

    // 通道数据
    @JSONField(name = "payment")
    private Long77PaymentCallbackEntity payment;

    // 签名
    private String sign;
}
