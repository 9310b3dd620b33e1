/*
 * Strings for ids, secret and URLs, plus a primitive test flag that defaults to false and is read
 * through isTest.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class AcepaymentPropertyEntity {
    private String appId;
    private String secret;
    private boolean test;
    private String baseUrl;
    private String payUrl;
    private String orderInfoUrl;
    /* 收银页地址格式: 地址, 返回地址, 金额, 币种 */
    private String url;
    private String returnUrl;
}
