/*
 * Holds an auth model, a status, a serial and a redirect URL; only auth_model is renamed.
 */
package com.crm.pay.dto.korapay;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class KorapayDto {
    @JSONField(name = "auth_model")
    private String authModel;
    private String status;
    private String serial;
    private String redirectUrl;
}
