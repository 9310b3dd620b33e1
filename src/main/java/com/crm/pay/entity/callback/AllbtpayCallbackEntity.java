/*
 * Same fields as AllLandPayCallbackEntity with a leading merchantId string added.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class AllbtpayCallbackEntity {
    private String merchantId;
    private String orderNo;
    private String tradeNo;
    private String amount;
    private String status;
    private String sign;
}
