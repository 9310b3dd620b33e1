/*
 * Ids, a token, status and a callbackIp string, with no sign field.
 */
package com.crm.pay.entity.callback.neteller;

import lombok.Data;

@Data
public class NetellerCallbackEntity {
    private String id;
    private String merchantRefNum;
    private String paymentHandleToken;
    private String status;
    private String callbackIp;
}
