/*
 * Holds string settings for Ozow withdrawals, with Lombok's @Data generating accessors, equals,
 * hashCode and toString; every field starts null until set.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data

public class OzowWithdrawPropertyEntity {

    private  String siteCode;
    private  String apiKey;
    private  String notifyUrl;
    private  String agentNotifyUrl;
    private  String webhook;
    private String baseUrl;
    private  String payoutUrl;
    private String availablebankUrl;
    private  String queryUrl;
}
