/*
 * Code, message and nested data envelope, all object fields defaulting to null.
 */
package com.crm.pay.dto.uniotc;

import lombok.Data;

@Data
public class UniotcRequestDto {
    private String code;
    private String msg;
    private UniotcRequestDataDto data;
}
