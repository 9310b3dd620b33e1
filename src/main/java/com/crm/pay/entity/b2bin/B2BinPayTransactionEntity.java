package com.crm.pay.entity.b2bin;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

/**
 * 交易信息
 */
@Data
public class B2BinPayTransactionEntity {

    /**
     * 交易ID
     */
    private String id;

    /**
     * 交易账单ID
     */
    @JSONField(name = "bill_id")
    private String bill_id;

    /**
     * 创建时间
     */
    private String created;

    /**
     * 交易金额
     */
    private String amount;

    /**
     * 金额位数
     */
    private String pow;

    /**
     * 交易状态
     */
    private String status;

    /**
     * 交易哈希值
     */
    private String transaction;

    /**
     * 交易类型
     */
    private String type;

    /**
     * 货币代码
     */
    private B2BinPayCurrencyEntity currency;

    /**
     * 最终转账金额
     */
    @JSONField(name = "transfer_amount")
    private String transfer_amount;

    /**
     * 转账金额位数
     */
    @JSONField(name = "transfer_pow")
    private String transfer_pow;

    /**
     * 结算币种
     */
    @JSONField(name = "transfer_currency")
    private B2BinPayCurrencyEntity transfer_currency;

    /**
     * 转账汇率
     */
    @JSONField(name = "transfer_rate")
    private String transfer_rate;

    /**
     * 转账汇率位数
     */
    @JSONField(name = "transfer_rate_pow")
    private String transfer_rate_pow;

}
