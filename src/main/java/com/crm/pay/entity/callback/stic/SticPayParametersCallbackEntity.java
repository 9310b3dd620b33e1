/*
 * Carries a Stic payment callback's parameters as string fields; Lombok @Data generates accessors
 * that keep the snake_case names, such as getOrder_no.
 */
package com.crm.pay.entity.callback.stic;

import lombok.Data;

/**
 * Stic支付回调报文中的参数实体类
 */
@Data
public class SticPayParametersCallbackEntity {
    private String sign;
    private String fee_currency;
    private String fee;
    private String transaction_code;
    private String transaction_time;
    private String merchant_email;
    private String order_no;
    private String order_time;
    /**
     * Kept as text like fee, so any arithmetic needs parsing first.
     */
    private String order_amount;
    private String order_currency;
    private String interface_version;
    private String input_charset;
    private String sign_type;
}
