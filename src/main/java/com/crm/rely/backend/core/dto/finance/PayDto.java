/*
 * Holds an integer type and a string result, set together by the constructor.
 */
package com.crm.rely.backend.core.dto.finance;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PayDto {
    private Integer type;
    private String result;
}
