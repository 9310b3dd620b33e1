/*
 * Merchant id, secret key, and four URL strings: base, order, notify and return.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class ClickPayPropertyEntity {
    private String merchantId;
    private String secretKey;
    private String baseUrl;
    private String orderUrl;
    private String notifyUrl;
    private String returnUrl;
}
