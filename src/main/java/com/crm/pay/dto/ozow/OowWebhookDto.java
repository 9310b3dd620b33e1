/*
 * Holds a webhook payload parsed by fastjson, whose annotations map its capitalized keys onto
 * these fields; Lombok generates the accessors.
 */
package com.crm.pay.dto.ozow;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class OowWebhookDto {
    @JSONField(name = "PayoutId")
    private String payoutId;
    /**
     * A primitive, so it stays false when the key is absent.
     */
    @JSONField(name = "IsVerified")
    private boolean isVerified;
    @JSONField(name = "AccountNumberDecryptionKey")
    private String accountNumberDecryptionKey;
    @JSONField(name = "Reason")
    private String reason;
}
