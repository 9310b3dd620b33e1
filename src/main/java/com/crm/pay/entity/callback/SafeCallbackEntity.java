/*
 * Order amount, currency and payment held as strings, with a separate signType string beside sign.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class SafeCallbackEntity {
    private String orderNo;
    private String orderAmount;
    private String orderCurrency;
    private String orderPayment;
    private String transactionId;
    private String status;
    private String signType;
    private String sign;
}
