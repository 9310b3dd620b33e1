/*
 * Sign listed first, then a timestamp string and the order fields.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class HyPayCallbackEntity {
    private String sign;
    private String timestamp;
    private String orderNo;
    private String tradeNo;
    private String amount;
    private String status;
}
