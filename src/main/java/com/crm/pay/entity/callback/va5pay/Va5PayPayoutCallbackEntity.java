/*
 * Carries a Va5Pay payout callback as string fields, with amounts, status and sign all kept as raw
 * text; Lombok @Data generates getters, setters, equals, hashCode and toString.
 */
package com.crm.pay.entity.callback.va5pay;

import lombok.Data;

@Data
public class Va5PayPayoutCallbackEntity {
    /** 提现ID */
    private String withdrawalId;
    /** 商户订单号 */
    private String merchantOrderNo;
    /** 提现金额 */
    private String withdrawalAmount;
    /** 提现手续费 */
    private String withdrawalCharges;
    /** 提现状态 */
    private String status;
    /** 提现拒绝的备注 */
    private String rejectedReason;
    /** 签名 */
    private String sign;
    /** 交易哈希 */
    private String transactionHash;
}
