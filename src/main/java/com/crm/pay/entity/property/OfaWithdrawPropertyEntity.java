/*
 * Holds string settings for Ofa withdrawals plus a string-to-string bankDetails map, with Lombok's
 * @Data generating accessors, equals, hashCode and toString.
 */
package com.crm.pay.entity.property;

import java.util.Map;

import lombok.Data;

@Data

public class OfaWithdrawPropertyEntity {

    private  String scode;
    private  String key;
    private  String notifyUrl;
    private  String agentNotifyUrl;
    private  String payoutUrl;
    private  String queryUrl;
    private Map<String, String> bankDetails;
}
