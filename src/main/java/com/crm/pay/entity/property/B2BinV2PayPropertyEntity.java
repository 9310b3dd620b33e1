/*
 * Holds B2BinV2 payment settings: member credentials, a wallet id, endpoint and callback
 * addresses, and per-currency settings.
 */
package com.crm.pay.entity.property;

import com.crm.pay.entity.b2bin.v2.B2BinV2PayCurrencyPropertyEntity;
import lombok.Data;

import java.util.List;

@Data
public class B2BinV2PayPropertyEntity {
    //入账会员 名称
    private String name;
    //入账会员用户账号
    private String key;
    //入账会员用户密码
    private String secret;
    //钱包编号
    private int walletId;
    /*入账回调地址 */
    private String callbackUrl;
    /*获取密钥使用*/
    private String authorizationHeader;
    /* 获取密钥使用  */
    private String bearer;
    /* 交易基本地址  */
    private String baseUrl;
    /*  获取提现密钥接口地址     */
    private String tokenUrl;
    /*  获取汇率接口地址   */
    private String rateUrl;
    /*  获取充值地址接口   */
    private String depositUrl;
    /*  充值成功回调地址   */
    private String payUrl;
    /*  充值成功返回页面    */
    private String successUrl;
    /*  货币实体类     */
   private List<B2BinV2PayCurrencyPropertyEntity> currencys;
}
