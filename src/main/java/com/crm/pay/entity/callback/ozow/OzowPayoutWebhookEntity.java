/*
 * Holds the body of a payout webhook as plain fields, with the banking details nested in their own
 * object.
 */
package com.crm.pay.entity.callback.ozow;

import lombok.Data;

/**
 * Lombok builds accessors from the capitalized field names, such as getPayoutId and getIsRtc.
 */
@Data
public class OzowPayoutWebhookEntity {
    private String PayoutId;
    private String SiteCode;
    private Double Amount;
    private String MerchantReference;
    private String CustomerBankReference;
    private Boolean IsRtc;
    private String NotifyUrl;
    private OzowPayoutWebhookBankEntity BankingDetails;
    private String HashCheck;
}
