/*
 * Same five string fields as ExPayPropertyEntity and AllbtpayPropertyEntity.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class EvirtualpayPropertyEntity {
    private String merchantId;
    private String key;
    private String baseUrl;
    private String notifyUrl;
    private String returnUrl;
}
