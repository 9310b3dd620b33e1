/*
 * Holds a callback's transaction code, merchant, customer, amount, payment transaction details,
 * result, error and signature as strings.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class BipiCallbackEntity {
    private String txcode;
    private String merchant;
    private String customer;
    private String currency;
    private String amount;
    private String paytxno;
    private String paytxtime;
    private String result;
    private String error;
    private String signed;
}
