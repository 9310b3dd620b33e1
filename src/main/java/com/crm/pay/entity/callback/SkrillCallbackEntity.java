package com.crm.pay.entity.callback;

import lombok.Data;

/**
 * skrill回调实体
 *
 */
@Data
public class SkrillCallbackEntity {

    /**
     * skrill生成的交易 ID
     */
    private String transaction_id;

    /**
     * 商家生成的交易 ID
     */
    private String mb_transaction_id;

    /**
     * Skrill商家id
     */
    private String merchant_id;

    /**
     * 在指定币种中小记
     */
    private String amount;

    /**
     * 交易币种
     */
    private String currency;

    /**
     * 交易状态
     */
    private String status;

    /**
     * Amount in your Skrill account currency
     */
    private String mb_amount;

    /**
     * Your Skrill account currency
     */
    private String mb_currency;

    /**
     * md5sig回传签名
     */
    private String md5sig;

    /**
     * sha2sig回传签名
     */
    private String sha2sig;

    /**
     * 收款人电子邮箱
     */
    private String pay_to_email;

    /**
     * 付款人电子邮箱
     */
    private String pay_from_email;

}
