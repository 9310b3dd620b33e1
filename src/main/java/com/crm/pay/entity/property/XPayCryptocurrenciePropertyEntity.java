package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class XPayCryptocurrenciePropertyEntity {

    // X-PAY 配置

    // X-PAY API 秘钥
    private String apiKey;

    // X-PAY 公钥
    private String pubKey;

    // X-PAY ECDSA 私钥
    private String priECDSA;

    // X-PAY 生成地址 url
    private String addressCreate;

    // X-PAY 基础url 链接
    private String baseUrl;

    // X-PAY 支付 url
    private String payUrl;
}
