/*
 * Code, message, Boolean success and a nested link holder.
 */
package com.crm.pay.entity.otc365.cn;

import lombok.Data;

@Data
public class Otc365CnResponseEntity {
    private Integer code;
    private String msg;
    private Boolean success;
    private Otc365CnResponseDataEntity data;
}
