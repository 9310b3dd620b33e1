package com.crm.pay.dto.uniotc;

import lombok.Data;

/**
 * 聚合USDT 接口请求参数处理
 */
@Data
public class UniotcRequestDataDto {
    /**
     * 支付二维码;
     */
    private String qrcode;
    /**
     * 订单付款链接;
     */
    private String url;
    /**
     * 订单号;
     */
    private String out_trade_no;
}
