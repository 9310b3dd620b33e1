/*
 * Holds eight string settings, each null until set; Lombok @Data supplies getters, setters and
 * field-by-field equals and hashCode.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class RivoWithdrawPropertyEntity {
    private String baseUrl;
    private String withdrawUrl;
    private String withdrawQueryUrl;
    private String notifyUrl;
    private String agentNotifyUrl;
    private String mchId;
    private String apiSecret;
    private String apiKey;
}
