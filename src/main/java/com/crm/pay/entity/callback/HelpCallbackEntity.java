/*
 * Twelve string fields including key and ip; unlike the notice holders around it, none is named
 * sign.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class HelpCallbackEntity {
    private String merchant;
    private String reference;
    private String currency;
    private String amount;
    private String language;
    private String customer;
    private String datetime;
    private String note;
    private String status;
    private String id;
    private String key;
    private String ip;
}
