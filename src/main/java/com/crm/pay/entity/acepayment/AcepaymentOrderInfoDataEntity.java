/*
 * Same envelope as AcepaymentDataEntity, wrapping an order-info object instead.
 */
package com.crm.pay.entity.acepayment;

import lombok.Data;

@Data
public class AcepaymentOrderInfoDataEntity {
    private Integer code;
    private String msg;
    private AcepaymentOrderInfoEntity data;
}
