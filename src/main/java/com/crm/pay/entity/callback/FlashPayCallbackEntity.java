/*
 * Keeps amount and payAmount as separate strings, alongside status, remark and sign.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class FlashPayCallbackEntity {
    private String merchantId;
    private String merchantOrderNo;
    private String orderNo;
    private String amount;
    private String payAmount;
    private String status;
    private String remark;
    private String sign;
}
