/*
 * Carries a payment callback's order, amount, status and signature as strings, with Lombok
 * accessors.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class ClickPayCallbackEntity {

    private String apiOrderNo;

    private String money;

    private String OrderID;

    private String OrderStatus;

    private String uniqueCode;

    private String signature;

}
