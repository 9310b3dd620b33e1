/*
 * uid, trackingId, amount, currency, status and sign, each a string.
 */
package com.crm.pay.entity.callback.retailer;

import lombok.Data;

@Data
public class PayRetailerCallbackEntity {
    private String uid;
    private String trackingId;
    private String amount;
    private String currency;
    private String status;
    private String sign;
}
