/*
 * Carries the status, sub-status and error message nested inside a payout callback.
 */
package com.crm.pay.entity.callback.ozow;

import lombok.Data;

@Data
public class OzowPayoutCallbackPayoutStatusEntity {
    /** 交易状态 */
    private String Status;
    /** 子状态说明可帮助识别具体的失败交易或错误 */
    private String SubStatus;
    /** 包含易读错误消息 */
    private String ErrorMessage;
}
