/*
 * Holds the endpoint URLs, merchant number and app credentials for a withdrawal payout API, with
 * separate notify and reverse URLs for agent flows.
 */
package com.crm.pay.entity.property;

import lombok.Data;

/**
 * PartnerWithdrawPropertyEntity 提款代付API接口配置类
 */
@Data
public class PartnerWithdrawPropertyEntity {

    private String baseUrl;

    private String withdrawUrl;

    private String withdrawQueryUrl;

    private String notifyUrl;

    private String agentNotifyUrl;

    private String reverseUrl;

    private String agentReverseUrl;

    private String merchantNo;

    private String appSecret;

    private String appKey;
}
