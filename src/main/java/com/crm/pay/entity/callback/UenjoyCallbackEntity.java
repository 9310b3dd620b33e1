/*
 * Fiat amount and currency as strings, plus order numbers, status, timestamp and sign.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class UenjoyCallbackEntity {
    private String merchantOrderNo;
    private String orderNo;
    private String status;
    private String fiatAmount;
    private String fiatCurrency;
    private String timestamp;
    private String sign;
}
