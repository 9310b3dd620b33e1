package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class IbitPayPropertyEntity {
    /**
     * ibit支付 配置，商户号
     * */
    private String merchantNo;
    /**
     * ibit支付 配置，公共密钥
     * */
    private String publicKey;
    /**
     * ibit支付 配置，私有密钥
     * */
    private String privateKey;
    /**
     * ibit支付 页面访问地址
     * */
    private String redirectUrl;
    /**
     * ibit支付 配置,请求路径
     * */
    private String baseUrl;
    /**
     * ibit支付 配置,订单路径
     * */
    private String depositUrl;
}
