package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class Otc365CnPayPropertyEntity {
    private Long companyId;

    private String secretKey;
    private String kyc; // KYC 等级
    private String callbackUrl; // 回调URL
    private String pickupUrl; // 跳回URL
    private Integer orderType; // 订单类型
    private String coinSign; // 币种符号
    private String baseUrl; // 请求URL
    private String addOrder;
    private String pri; // 私钥
    private String pub; // 公钥
}
