/*
 * Holds a fixed group of string settings plus a list of channel strings. They are filled through
 * Lombok-generated setters and read back through the explicit getters, and Lombok also builds
 * equals, hashCode and toString from every field.
 */
package com.crm.pay.entity.property;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Setter
@EqualsAndHashCode
@ToString
public class PorapayCheckoutPropertyEntity {

    private String publicKey;
    private String secretKey;
    private String encryptionKey;
    private String authorizationBasic;
    /**
     * The getter returns this same list reference rather than a copy, so any change to a mutable
     * list shows through the object. equals compares the list element by element, in order.
     */
    private List<String> channels;
    private String pickupUrl;
    private String notificationUrl;
    private String baseUrl;
    private String chargesInitializeUrl;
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
    public List<String> getChannels() {
        return channels;
    }
    public String getPickupUrl() {
        return pickupUrl;
    }
    public String getNotificationUrl() {
        return notificationUrl;
    }
    public String getBaseUrl() {
        return baseUrl;
    }
    public String getChargesInitializeUrl() {
        return chargesInitializeUrl;
    }
    public String getChargesReferenceUrl() {
        return chargesReferenceUrl;
    }
    
}
