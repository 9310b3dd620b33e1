/*
 * Groups string settings for one integration (credentials, keys, a merchant id, endpoint paths and
 * return and callback addresses), with accessors generated by Lombok's @Data.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class ProxpayPropertyEntity {
    /**
     * Stored as free text, not a boolean; nothing here checks or converts it.
     */
    private String production;
    private String username;
    private String password;
    private String apiKey;
    private String merchantId;
    private String bearer;
    private String authKey;
    private String transactionsDeposits;
    private String usersLogin;
    private String returnUrl;
    private String callbackUrl;
    private String proxpayMerchantId;
    private String proxpayApiKey;
    private String proxpayUrl;
}
