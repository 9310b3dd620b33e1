/*
 * Mutable holder for a cash order request; Lombok @Data generates the getters, setters, equals,
 * hashCode and toString callers use.
 */
package com.crm.pay.entity.ecom;

import lombok.Data;

@Data
public class EcomCashCreateOrderEntity {
    private String transcode;
    private String partnerCode;
    private String serviceCode;
    private Integer amount;
    private String bankCode;
    private String bankAccountNo;
    private String bankAccountName;
    private String bankTransferContent;
    private String extraInfo;
    private String requestSignature;

}
