package com.crm.pay.entity.callback;

import lombok.Data;

/**
 * InOutwork 回调实体类
 */
@Data
public class InoutworkCallbackEntity {

    // CRM入款订单号
    private String bill_no;

    // 订单状态
    private String bill_status;

    // 法币金额
    private String amount;

    // USDT金额
    private String amount_usdt;

    // 充值交易流水号
    private String sys_no;

    // 充值货币
    private String pay_currency;

    // 签名
    private String sign;
}
