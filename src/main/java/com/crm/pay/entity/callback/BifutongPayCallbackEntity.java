/*
 * Six strings; the amount field is money and the status field is tradeStatus.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class BifutongPayCallbackEntity {
    private String apiOrderNo;
    private String money;
    private String tradeStatus;
    private String tradeId;
    private String uniqueCode;
    private String signature;
}
