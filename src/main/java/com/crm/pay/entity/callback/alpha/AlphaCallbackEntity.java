/*
 * Id, foreign_id, status and a nested received-currency object.
 */
package com.crm.pay.entity.callback.alpha;

import lombok.Data;

@Data
public class AlphaCallbackEntity {
    private String id;
    private String foreign_id;
    private CurrencyReceivedCallbackEntity currency_received;
    private String status;
}
