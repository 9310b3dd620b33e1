/*
 * Lombok @Data bean of Korapay checkout string settings: secret key, basic authorization value,
 * and base, initialize, charge-reference, pickup and notify URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class KorapayCheckoutPropertyEntity {
    private String secretKey;
    private String authorizationBasic;
    private String baseUrl;
    private String initializeUrl;
    private String chargesReferenceUrl;
    private String pickupUrl;
    private String notifyUrl;
}
