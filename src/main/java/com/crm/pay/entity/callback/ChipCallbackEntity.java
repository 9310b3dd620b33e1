/*
 * Holds the fields of one payment callback request, all as strings; Lombok's @Data generates
 * getters, setters, equals, hashCode and toString.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class ChipCallbackEntity {

    // request

    private String companyOrderNum;

    private String intentOrderNo;

    private String coinAmount;

    private String coinSign;

    private String tradeStatus;

    private String tradeOrderTime;

    private String unitPrice;

    private String total;

    private String successAmount;

    private String sign;
}
