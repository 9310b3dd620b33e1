/*
 * Carries the data of one payment callback, with every value, including amounts, rates and dates,
 * kept as a String, so any parsing or number handling falls to the code that reads it. Lombok
 * supplies the accessors, and the explicit constructor leaves every field null until set.
 */
package com.crm.pay.entity.callback.brightcart;

import lombok.Data;

@Data
public class BrightcartCallbackEntity {
    /**
     * 交易唯一编号
     */
    private String id;

    /**
     * 订单号
     */
    private String order_number;

    /**
     * 订单金额
     */
    private String order_amount;

    /**
     * 订单币种
     */
    private String order_currency;

    /**
     * 订单描述
     */
    private String order_description;

    /**
     * 交易类型
     */
    private String type;

    /**
     * 交易状态
     */
    private String status;

    /**
     * 交易信息: 分为成功信息和错误信息
     */
    private String reason;

    /**
     * 交易凭证号：交易流转过程中重要凭证编号
     */
    private String rrn;

    /**
     * 交易授权码。
     */
    private String approval_code;

    /**
     * 卡号
     */
    private String card;

    /**
     * 卡有效期年月
     */
    private String card_expiration_date;

    /**
     * 卡标识
     */
    private String card_token;

    /**
     * 持卡人名字
     */
    private String customer_name;

    /**
     * 持卡人邮箱
     */
    private String customer_email;

    /**
     * 账单国家
     */
    private String customer_country;

    /**
     * 账单州或邦
     */
    private String customer_state;

    /**
     * 账单市或城
     */
    private String customer_city;

    /**
     * 账单地址
     */
    private String customer_address;

    /**
     * 持卡人IP
     */
    private String customer_ip;

    /**
     * 订单创建时间
     */
    private String date;

    /**
     * 定期初始交易号
     */
    private String recurring_init_trans_id;

    /**
     * 定期token
     */
    private String recurring_token;

    /**
     * 定期计划标识
     */
    private String schedule_id;

    /**
     * 汇率
     */
    private String exchange_rate;

    /**
     * 汇率BaseCurrency
     */
    private String exchange_rate_base;

    /**
     * 汇率的币种
     */
    private String exchange_currency;

    /**
     * 汇兑金额
     */
    private String exchange_amount;

    /**
     * 签名
     */
    private String hash;

    /**
     * Takes no arguments and sets nothing, so a new instance has all fields null and must be
     * filled through the setters before use.
     */
    public BrightcartCallbackEntity() {
    }
}
