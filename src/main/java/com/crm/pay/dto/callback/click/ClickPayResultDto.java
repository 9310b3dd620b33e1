/*
 * Reply holder with a nullable Integer code and a message string.
 */
package com.crm.pay.dto.callback.click;

import lombok.Data;

@Data
public class ClickPayResultDto {
    private Integer code;
    private String msg;
}
