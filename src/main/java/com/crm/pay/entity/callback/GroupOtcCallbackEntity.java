/*
 * Six string fields led by merchantNo and ending with sign.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class GroupOtcCallbackEntity {
    private String merchantNo;
    private String orderNo;
    private String tradeNo;
    private String amount;
    private String status;
    private String sign;
}
