/*
 * Holds both merchantOrderNo and orderNo, with amount, status and sign as strings.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class ExlinkPayCallbackEntity {
    private String merchantId;
    private String merchantOrderNo;
    private String orderNo;
    private String amount;
    private String status;
    private String sign;
}
