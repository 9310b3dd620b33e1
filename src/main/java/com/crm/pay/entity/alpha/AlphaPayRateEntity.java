package com.crm.pay.entity.alpha;

import lombok.Data;

/**
 * 汇率实体类
 */
@Data
public class AlphaPayRateEntity {

    /**
     * 来源货币
     */
    private AlphaPayRateCurrencyEntity currency_from;

    /**
     * 兑换后货币对象
     */
    private AlphaPayRateCurrencyEntity currency_to;

    /**
     * 兑换比
     */
    private String rate_from;

    /**
     * 收款比
     */
    private String rate_to;

}
