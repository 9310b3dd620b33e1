/*
 * Holds the base address, withdrawal endpoint and API key pair for withdrawals.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class HuanyuWithdrawPropertyEntity {

    private String baseUrl;  // API url

    private String withdrawUrl;

    private String apiKey;

    private String apiSecret;
}
