/*
 * Like ExlinkPayCallbackEntity, plus a coin string, with the last field named signature rather
 * than sign.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class ExlinkDigitalPayCallbackEntity {
    private String merchantId;
    private String merchantOrderNo;
    private String orderNo;
    private String coin;
    private String amount;
    private String status;
    private String signature;
}
