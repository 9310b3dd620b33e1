/*
 * Four strings: code, seqId, tradeNo and payResult, with Lombok accessors.
 */
package com.crm.pay.entity.anx;

import lombok.Data;

@Data
public class AnxDepositEntity {
    private String code;
    private String seqId;
    private String tradeNo;
    private String payResult;
}
