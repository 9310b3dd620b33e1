/*
 * Merchant, key, and base, notify and return URL strings.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class BipiPayPropertyEntity {
    private String merchant;
    private String key;
    private String baseUrl;
    private String notifyUrl;
    private String returnUrl;
}
