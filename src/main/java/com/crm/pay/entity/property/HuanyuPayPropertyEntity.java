/*
 * Holds a deposit channel's API and deposit addresses and its key pair.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class HuanyuPayPropertyEntity {

    private String baseUrl;  // API url

    private String depositUrl;  // Deposit url

    private String apiKey;

    private String apiSecret;
}
