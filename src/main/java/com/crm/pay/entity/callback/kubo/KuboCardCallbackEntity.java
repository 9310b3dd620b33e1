/*
 * Holds card details from a payment callback; Lombok's @Data generates accessors, equals, hashCode
 * and toString.
 */
package com.crm.pay.entity.callback.kubo;

import lombok.Data;

@Data
public class KuboCardCallbackEntity {

    private String bin;
    private String lastfourdigits;
    private String last4digits;
    private String expirymonth;
    private String expiryyear;
    private String email;
    private String id;
}
