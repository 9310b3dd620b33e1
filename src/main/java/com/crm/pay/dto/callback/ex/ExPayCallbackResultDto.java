/*
 * String code and message reply whose only constructor takes (code, msg).
 */
package com.crm.pay.dto.callback.ex;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ExPayCallbackResultDto {
    private String code;
    private String msg;
}
