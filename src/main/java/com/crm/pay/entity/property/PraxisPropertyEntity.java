/*
 * Holds eight string settings, written through Lombok-generated setters and returned unchanged by
 * the explicit getters, with no defaults or checks.
 */
package com.crm.pay.entity.property;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok builds equals, hashCode and toString from every field. Calling a setter after an instance
 * is placed in a hash-based collection changes its hash code, so later lookups for it miss.
 */
@Setter
@EqualsAndHashCode
@ToString
public class PraxisPropertyEntity {

    private String merchantId;
    private String applicationKey;
    private String merchantSecret;
    private String callbackUrl;
    private String pickupUrl;
    private String version;
    private String baseUrl;
    private String payUrl;

    public String getMerchantId() {
        return merchantId;
    }
    public String getApplicationKey() {
        return applicationKey;
    }
    public String getMerchantSecret() {
        return merchantSecret;
    }
    public String getCallbackUrl() {
        return callbackUrl;
    }
    public String getPickupUrl() {
        return pickupUrl;
    }
    public String getVersion() {
        return version;
    }
    public String getBaseUrl() {
        return baseUrl;
    }
    public String getPayUrl() {
        return payUrl;
    }
    
}
