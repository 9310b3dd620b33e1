/*
 * Plain mutable holder of six string settings for one payment channel, with no validation or
 * defaults.
 */
package com.crm.pay.entity.property;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; every field stays null until set.
 */
@Data
public class HyPayPropertyEntity {
    /**异步通知地址*/
    private String asyncUrl;

    /**请求路径*/
    private String baseUrl;

    /**充值Url*/
    private String createOderUrl;
    /**查询Url*/
    private String queryUrl;
    /**密钥*/
    private String secretKey;
    /**商户号*/
    private String accessKey;
}
