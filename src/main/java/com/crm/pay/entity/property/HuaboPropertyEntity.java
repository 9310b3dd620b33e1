/*
 * Lombok @Data bean of Huabo string settings: merchant, app and product ids, currency, key, and
 * notify, pay and query URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class HuaboPropertyEntity {
    private String mchId;
    private String appId;
    private String productId;
    private String currency;
    private String notifyUrl;
    private String key;
    private String payUrl;
    private String queryUrl;
}
