/*
 * Integer code and message reply with one constructor, taking (code, msg).
 */
package com.crm.pay.dto.chip;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ChipCallbackResponseDto {
    private Integer code;
    private String msg;
}
