/*
 * Plain holder of string settings whose accessors, equals, hashCode and toString come from
 * Lombok's @Data.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class BifutongPayPropertyEntity {

    private String uid;

    private String payType;

    private String accessKey;

    private String baseUrl;

    private String callbackKey;

    private String cnyPayUrl;

}
