/*
 * Holds a withdrawal channel's key pair, its withdrawal and query endpoints, callback addresses,
 * merchant number, version and mode.
 */
package com.crm.pay.entity.property;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, and each
 * field stays null until set.
 */
@Data
public class FlashWithdrawPropertyEntity {
    /**
     * 私钥
     */
    private String privateKey;

    /**
     * 公钥
     */
    private String publicKey;
    /**
     * 请求地址
     */
    private String baseUrl;
    /**
     * 提现请求接口
     */
    private String withdrawUrl;
    /**
     * 提现查询接口
     */
    private String withdrawQueryUrl;

    /**
     * 异步通知地址
     */
    private String notifyUrl;
    /**
     * 返回地址
     */
    private String agentNotifyUrl;
    /**
     * 商户编号
     */
    private String merchantId;
    /**
     * 版本
     */
    private String version;
    /**
     * 模式
     */
    private String model;
}
