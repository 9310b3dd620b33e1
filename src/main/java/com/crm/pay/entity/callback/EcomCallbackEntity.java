/*
 * Holds a payment callback's order codes, response status, amounts, bank account details and
 * signature; Lombok's @Data generates the accessors.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class EcomCallbackEntity {

    private String transcode;

    private String orderTranscode;

    private String responseCode;

    private String responseMessage;

    /**
     * The amount fields are Integer, so an absent value stays null rather than zero.
     */
    private Integer amount;

    private Integer paidAmount;

    private Integer orderExpiryTime;

    private String bankCode;

    private String bankName;

    private String bankBranch;

    private String bankAccountNo;

    private String bankAccountName;

    private Integer bankAccountStatus;

    private String extraInfo;

    private String responseSignature;
}
