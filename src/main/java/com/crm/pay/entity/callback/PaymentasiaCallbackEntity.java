/*
 * Snake_case fields give getters like getMerchant_reference; amount and currency are strings.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class PaymentasiaCallbackEntity {
    private String merchant_reference;
    private String request_reference;
    private String currency;
    private String amount;
    private String status;
    private String sign;
}
