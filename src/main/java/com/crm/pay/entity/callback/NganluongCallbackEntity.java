/*
 * Four strings: errorCode, orderCode, orderId and token.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class NganluongCallbackEntity {
    private String errorCode;
    private String orderCode;
    private String orderId;
    private String token;
}
