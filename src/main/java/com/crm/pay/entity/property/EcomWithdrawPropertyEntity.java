/*
 * Holds one withdrawal channel's settings as plain strings: merchant number, service code, API key
 * and the base and order-creation addresses.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class EcomWithdrawPropertyEntity {
    /**
     * 商户号
     */
    private String partnerCode;
    /**
     * 服务代码
     */
    private String serviceCode;
    /**
     * 商户密钥
     */
    private String partnerApiKey;
    /**
     * 请求地址
     */
    private String baseUrl;
    /**
     * 创建提现订单接口地址
     */
    private String createOrderUrl;
}
