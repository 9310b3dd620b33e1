package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class AnxPropertyEntity {
    private String version;		// 版本号
    private String merId; 		// 商户号
    private String notifyUrl;		//	后台通知地址
    private String payType; 		//  支付方式
    /*   测试地址   */
    private String baseUrl;
    /*  商户后台公钥  */
    private String shopPubKey;
    /*  签名密钥 私钥  */
    private String priKey;
    /*  签名密钥 公钥  */
    private String pubKey;

}
