/*
 * Lombok @Data bean of Kubo string settings: partner id, login name, auth token, secret key, and
 * base, auth, pay, callback and error URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class KuboPropertyEntity {
    private String partnerId;
    private String loginName;
    private String authToken;
    private String secretKey;
    private String baseUrl;
    private String authUrl;
    private String payUrl;
    private String callbackUrl;
    private String errorUrl;
}
