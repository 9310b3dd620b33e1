package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class MtWithdrawPropertyEntity {
    /**商户号 公共密钥*/
    private String accessKey;
    /**商户号 密钥*/
    private String secretKey;
    /**请求路径*/
    private String baseUrl;
    /**代付路径*/
    private String withdrawUrl;
    /** 查询路径*/
    private String queryUrl;
    /**异步通知地址*/
    private String callbackUrl;
    /**代理商异步通知地址*/
    private String agentCallbackUrl;

}
