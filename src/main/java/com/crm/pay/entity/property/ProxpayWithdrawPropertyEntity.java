/*
 * Collects string settings for a payout integration: login credentials, a merchant id and API key,
 * and the URLs for custom-record and withdrawal requests, with Lombok-generated accessors.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class ProxpayWithdrawPropertyEntity {
    private String username;
    private String password;
    private String usersLogin;
    private String createCustomUrl;
    private String customUrl;
    private String updateCustomUrl;
    private String withdrawUrl;
    private String withdrawOrderNoUrl ;
    private String proxpayMerchantId;
    private String proxpayApiKey;
}
