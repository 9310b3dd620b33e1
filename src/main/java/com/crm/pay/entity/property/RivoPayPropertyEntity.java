/*
 * Holds six string settings, each null until set; Lombok @Data generates getters, setters, equals,
 * hashCode and toString.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class RivoPayPropertyEntity {
    private String baseUrl;
    private String depositUrl;
    private String depositQueryUrl;
    private String notifyUrl;
    private String mchId;
    private String apiSecret;
}
