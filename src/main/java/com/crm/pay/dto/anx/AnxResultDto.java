/*
 * @AllArgsConstructor suppresses @Data's constructor, so the only constructor is (code, msg).
 */
package com.crm.pay.dto.anx;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AnxResultDto {
    private String code;
    private String msg;
}
