package com.crm.pay.entity.b2bin;

import lombok.Data;

/**
 * 汇率实体类
 */
@Data
public class B2BinPayRateEntity {

    /**
     * 来源货币
     */
    private B2BinPayCurrencyEntity from;

    /**
     * 兑换后货币对象
     */
    private B2BinPayCurrencyEntity to;

    /**
     * 汇率
     */
    private long rate;

    /**
     * 汇率位数
     */
    private int pow;

    /**
     * 过期时间
     */
    private long expire;

}
