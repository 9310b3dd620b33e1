package com.crm.pay.entity.property;

import java.util.List;

import lombok.Data;

/**
 * 存款属性实体
 */

@Data
public class NePayPropertyEntity {
	/** 公司支付宝账号 */
    private String aliPay;
    /** 公司支付宝用户名 */
    private String aliUsername;
    /** 公司银联账号 */
    private String unionPay;
    /** 公司银联用户名 */
    private String unionUsername;
    /** 支付宝秘钥 */
    private String aliSecretkey;
    /** 银联秘钥 */
    private String unionSecretkey;
    
    /** 通知地址 */
    private String notifyUrl;
    /** 返回地址 */
    private String returnUrl;
    /** 请求地址 */
    private String baseUrl;
    /** 查询地址 */
    private String queryUrl;
    /** 银行列表 */
    private List<NePayBankPropertyEntity> banks;

}
