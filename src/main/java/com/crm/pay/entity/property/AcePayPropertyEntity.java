/*
 * Strings for app and merchant ids, key, notify, jump and base URLs, and unifiedorder.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class AcePayPropertyEntity {
    private String appId;
    private String mchId;
    private String key;
    private String notifyUrl;
    private String jumpUrl;
    private String baseUrl;
    private String unifiedorder;
}
