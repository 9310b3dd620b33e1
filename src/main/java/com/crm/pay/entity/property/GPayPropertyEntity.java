/*
 * Lombok @Data bean of GPay string settings: company id, key, bank id, deposit mode and three
 * URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class GPayPropertyEntity {
    private String companyId;
    private String key;
    private String bankId;
    private String depositMode;
    private String baseUrl;
    private String depositUrl;
    private String webUrl;
}
