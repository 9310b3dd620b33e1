/*
 * Callback fields orderNo, tradeNo, amount and status, all kept as strings.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

@Data
public class UcardPayCallbackEntity {
    private String orderNo;
    private String tradeNo;
    private String amount;
    private String status;
}
