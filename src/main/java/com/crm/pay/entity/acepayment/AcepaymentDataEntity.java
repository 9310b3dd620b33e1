/*
 * Integer code and message wrapping a nested deposit object as data.
 */
package com.crm.pay.entity.acepayment;

import lombok.Data;

@Data
public class AcepaymentDataEntity {
    private Integer code;
    private String msg;
    private AcepaymentDepositEntity data;
}
