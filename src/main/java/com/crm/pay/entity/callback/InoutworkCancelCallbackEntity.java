package com.crm.pay.entity.callback;

import lombok.Data;

/**
 * 取消回调实体
 */
@Data
public class InoutworkCancelCallbackEntity {
    // 交易流水号
    private String bill_no;
    // 订单状态
    private String bill_status;
    // 平台订单号
    private String sys_no;
    // 签名
    private String sign;
}
