package com.crm.pay.entity.b2bin;

import lombok.Data;

/**
 * 币种属性
 */
@Data
public class B2BinPayCurrencyPropertyEntity {

    /**
     * 银行编码
     */
    private String bankCode;

    /**
     * 钱包地址
     */
    private String wallet;

    /**
     * 币种代码
     */
    private String currency;

    /**
     * 交易主机地址
     */
    private String baseUrl;

}
