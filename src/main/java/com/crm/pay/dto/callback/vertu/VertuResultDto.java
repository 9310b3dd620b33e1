/*
 * fastjson maps the capitalised keys Code and Result onto these lower-case fields, both ways.
 */
package com.crm.pay.dto.callback.vertu;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class VertuResultDto {
    @JSONField(name = "Code")
    private String code;
    @JSONField(name = "Result")
    private VertuResultContentDto result;
}
