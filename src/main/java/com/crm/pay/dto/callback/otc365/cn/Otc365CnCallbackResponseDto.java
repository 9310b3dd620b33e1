/*
 * Reply envelope of Integer code, message, Boolean success and nested data.
 */
package com.crm.pay.dto.callback.otc365.cn;

import lombok.Data;

@Data
public class Otc365CnCallbackResponseDto {
    private Integer code;
    private String msg;
    private Boolean success;
    private Otc365CnCallbackResponseDataDto data;
}
