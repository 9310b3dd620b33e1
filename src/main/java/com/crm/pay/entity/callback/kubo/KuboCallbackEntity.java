/*
 * Order, transaction, amount, currency, status and sign, all held as strings.
 */
package com.crm.pay.entity.callback.kubo;

import lombok.Data;

@Data
public class KuboCallbackEntity {
    private String orderId;
    private String transactionId;
    private String amount;
    private String currency;
    private String status;
    private String sign;
}
