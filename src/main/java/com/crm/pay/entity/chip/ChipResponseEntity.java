/*
 * Same shape as Otc365CnResponseEntity: code, msg, success and nested data.
 */
package com.crm.pay.entity.chip;

import lombok.Data;

@Data
public class ChipResponseEntity {
    private Integer code;
    private String msg;
    private Boolean success;
    private ChipResponseDataEntity data;
}
