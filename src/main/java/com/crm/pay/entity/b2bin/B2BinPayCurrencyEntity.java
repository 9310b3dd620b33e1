package com.crm.pay.entity.b2bin;

import lombok.Data;

/**
 * 币种实体类
 */
@Data
public class B2BinPayCurrencyEntity {

    /**
     * 币种代码
     */
    private String alpha;

    /**
     * 币种ISO数字代码
     */
    private int iso;

}
