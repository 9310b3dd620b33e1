/*
 * Holds a payout callback as flat strings, except the payout's status, which sits in a nested
 * status object beside the hash value.
 */
package com.crm.pay.entity.callback.ozow;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field.
 */
@Data
public class OzowPayoutCallbackEntity {
    /** Ozow 系统中为本次付款生成的唯一 ID */
    private String PayoutId;
    /** 站点代码，区分大小写，用于唯一识别每个商家 */
    private String SiteCode;
    /** 用于标识某一特定交易的商户引用 */
    private String MerchantReference;
    /** 供商家存储和使用 */
    private String CustomerMerchantReference;
    /** 有关交易当前状态的信息 */
    private OzowPayoutCallbackPayoutStatusEntity PayoutStatus;
    /** 哈希值，用于验证数据完整性 */
    private String HashCheck;
}
