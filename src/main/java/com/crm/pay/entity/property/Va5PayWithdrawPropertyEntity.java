/*
 * Lombok @Data bean for payout settings: merchant credentials, notify and endpoint URLs, and bank
 * details.
 */
package com.crm.pay.entity.property;

import java.util.Map;

import lombok.Data;

@Data
public class Va5PayWithdrawPropertyEntity {

    private String wallet;

    private String merchantId;

    private String secretKey;

    private String notifyUrl;

    private String agentNotifyUrl;

    private String payoutUrl;

    private String queryUrl;

    /**
     * A string-to-string map that stays null until it is set.
     */
    private Map<String, String> bankDetails;

}
