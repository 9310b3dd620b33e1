package com.crm.pay.entity.property;

import lombok.Data;

/**
 * Exlink: shared by the plain and digital channels
 */
@Data
public class ExlinkPayPropertyEntity {
    private String merchantId;
    private String key;
    private String baseUrl;
    private String orderUrl;
    private String notifyUrl;
    private String returnUrl;
}
