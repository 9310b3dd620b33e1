/*
 * Lombok @Data bean of GroupOtc string settings: merchant number, key, and the base, order, notify
 * and return URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class GroupOtcPropertyEntity {
    private String merchantNo;
    private String key;
    private String baseUrl;
    private String orderUrl;
    private String notifyUrl;
    private String returnUrl;
}
