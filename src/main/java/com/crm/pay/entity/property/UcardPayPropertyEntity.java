/*
 * Holds four string settings; Lombok @Data generates their getters and setters.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class UcardPayPropertyEntity {
    private String baseUrl;
    private String depositUrl;
    private String queryUrl;
    private String callbackUrl;
}
