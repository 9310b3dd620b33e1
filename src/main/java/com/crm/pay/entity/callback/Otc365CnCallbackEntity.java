package com.crm.pay.entity.callback;

import lombok.Data;

/**
 * otc回调实体
 *
 */
@Data
public class Otc365CnCallbackEntity{

    /**
     * 商户订单号
     */
    private String companyOrderNum;

    /**
     * 卖币订单编号
     */
    private String otcOrderNum;

    /**
     * 数字币数量
     */
    private String coinAmount;

    /**
     * 数字币符号
     */
    private String coinSign;

    /**
     * 订单币币状态
     */
    private String orderType;

    /**
     * 交易状态
     */
    private String tradeStatus;

    /**
     * 交易完成时间
     */
    private String tradeOrderTime;

    /**
     * 币种单价
     */
    private String unitPrice;

    /**
     * 法币总金额
     */
    private String total;

    /**
     * 交易完成金额
     */
    private String successAmount;

    /**
     * 加密字符串
     */
    private String sign;

}
