/*
 * Partner and service codes, a partner API key, and base, create-order and notify URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class EcomPropertyEntity {
    private String partnerCode;
    private String serviceCode;
    private String partnerApiKey;
    private String baseUrl;
    private String createOrderUrl;
    private String notifyUrl;
}
