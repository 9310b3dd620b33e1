/*
 * Mutable holder for a payout response with code, message, order fields and signature; Lombok
 * @Data generates its accessors.
 */
package com.crm.pay.entity.ecom;

import lombok.Data;

@Data
public class EcomPayoutResponseEntity {
    /**
     * Primitive int, so it reads 0 when unset, while the Integer amounts stay null.
     */
    private int responseCode;
    private String responseMessage;
    private String Transcode;
    private String partnerCode;
    private String serviceCode;
    private Integer amount;
    private Integer transferAmount;
    private String bankCode;
    private String bankAccountNo;
    private String bankAccountName;
    private String bankTransferContent;
    private String extraInfo;
    private String responseSignature;
}
