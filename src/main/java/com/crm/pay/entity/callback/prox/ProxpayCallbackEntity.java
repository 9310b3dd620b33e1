/*
 * Holds the fields a Proxpay payment callback carries, each kept as a raw string with no parsing
 * or checks.
 */
package com.crm.pay.entity.callback.prox;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for these fields.
 */
@Data
public class ProxpayCallbackEntity {
    private String refno;           // 订单号
    private String orderno;         // 下单时传递参数productid
    private String merchantid;      // 商户id
    private String customeremail;   // 提交下单时传递customeremail
    private String productdetail;   // 下单时传过来的商品信息，一般为<前端币种>_<前端面额>，例如：USD_1000
    private String cardtype;        // 支付渠道
    /**
     * The amount stays a String here, so any numeric comparison must parse it first.
     */
    private String total;           // 原提交的下单金额
    private String status;          // 下单状态，Approved表示交易成功
    private String statusname;      // 成功,失败
    private String statusdatail;    // 失败原因
}
