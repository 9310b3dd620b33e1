/*
 * Holder of seven strings; status arrives in stat, and amount is text too.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class AnxCallbackEntity {
    private String version;
    private String merId;
    private String transDate;
    private String seqId;
    private String amount;
    private String stat;
    private String sign;
}
