/*
 * Callback result DTO: fastjson maps the JSON keys TransCode and ResponseCode onto these fields.
 */
package com.crm.pay.dto.callback.ecom;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class EcomResultDto {
    @JSONField(name = "TransCode" )
    private String transCode;
    /**
     * This is a primitive int, so a missing ResponseCode leaves 0.
     */
    @JSONField(name = "ResponseCode" )
    private int responseCode;
}
