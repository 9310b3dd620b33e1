/*
 * Holds shopNo, symbol and payType beside the order, amount, status and sign strings.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class MtCallbackEntity {
    private String shopNo;
    private String orderNo;
    private String tradeNo;
    private String amount;
    private String symbol;
    private String status;
    private String sign;
    private String payType;
}
