package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class XfgPayWithdrawPropertyEntity {

    // 基础 Url 地址
    private String baseUrl;
    // 代付Url
    private String withdrawUrl;
    // 代付查询Url
    private String withdrawQueryUrl;
    // 商户号
    private String pid;
    // 商户私钥
    private String privateKey;
    // 公钥
    private String publicKey;
}
