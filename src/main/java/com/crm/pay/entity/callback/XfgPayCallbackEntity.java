/*
 * Eight snake_case string fields, so the Lombok accessors read getTrade_no and getOut_trade_no.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class XfgPayCallbackEntity {
    private String pid;
    private String trade_no;
    private String out_trade_no;
    private String type;
    private String money;
    private String trade_status;
    private String timestamp;
    private String sign;
}
