/*
 * Holds nine string settings, written through Lombok-generated setters and read back unchanged
 * through the explicit getters. No value is checked or defaulted, so each getter returns null
 * until its setter has been called.
 */
package com.crm.pay.entity.property;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok's equals and hashCode cover all nine fields, so two instances are equal only when every
 * string matches, with nulls counted as matching each other.
 */
@Setter
@EqualsAndHashCode
@ToString
public class PorapayPropertyEntity {

    private String publicKey;
    private String secretKey;
    private String encryptionKey;
    private String authorizationBasic;
    private String pickupUrl;
    private String baseUrl;
    private String chargesCardUrl;
    private String authorizeUrl;
    private String chargesReferenceUrl;

    public String getPublicKey() {
        return publicKey;
    }
    public String getSecretKey() {
        return secretKey;
    }
    public String getEncryptionKey() {
        return encryptionKey;
    }
    public String getAuthorizationBasic() {
        return authorizationBasic;
    }
    public String getPickupUrl() {
        return pickupUrl;
    }
    public String getBaseUrl() {
        return baseUrl;
    }
    public String getChargesCardUrl() {
        return chargesCardUrl;
    }
    public String getAuthorizeUrl() {
        return authorizeUrl;
    }
    public String getChargesReferenceUrl() {
        return chargesReferenceUrl;
    }
    
}
