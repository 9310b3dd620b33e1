package com.crm.pay.entity.property;

import lombok.Data;

/**
 * BearExPay 属性实体类
 */
@Data
public class BearExPayPropertyEntity {
    /*  商户号 必填    */
    private String merchantId;
    /*  Md5签名密钥    */
    private String key;
    /*  数据报文回调代码密钥      */
    private String callbackKey;
    /*  支付成功后返回的接口地址  */
    private String pickupUrl;
    /*  测试地址   */
    private String baseUrl;
    /* 创建购买订单接口   */
    private String createBuyOrder;
}
