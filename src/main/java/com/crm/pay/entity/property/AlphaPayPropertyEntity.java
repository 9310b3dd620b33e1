/*
 * Holds AlphaPay connection settings: a signing secret, base and endpoint addresses, a processing
 * key and notification addresses.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class AlphaPayPropertyEntity {
    /* 创建地址签名密钥 */
    private String secret;
    /*  测试地址   */
    private String baseUrl;
    /*  获取地址数量   */
    private String addressesTake;
    /* 获取USDT汇率接口基本地址    */
    private String currenciesPairs;

    /* 充值提现所需的 key   */
    private String processingKey;
    /* 充值通知地址  */
    private String payUrl;
    /*  充值成功通知地址 */
    private String successUrl;

}
