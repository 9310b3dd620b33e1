/*
 * Holds a withdrawal channel's merchant code, secret, callback addresses, base address and the
 * client IP used for requests, all as strings.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class HelpPayWithdrawPropertyEntity {
    /**
     * 商户号
     */
    private String merchantCode;

    /**
     * 秘钥
     */
    private String secretCode;

    /**
     * 异步通知地址
     */
    private String notifyUrl;

    /**
     * 返回地址
     */
    private String agentNotifyUrl;

    /**
     * 请求的基础地址
     */
    private String baseUrl;

    /**
     * 请求ip地址
     */
    private String clientIp;
}
