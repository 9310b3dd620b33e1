/*
 * Lombok @Data bean holding API credentials, vault, network and URL settings, plus webhook and
 * decryption keys.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class VaultodyPayPropertyEntity {
    private String apiKey;

    private String apiSecret;

    private String passphrase;

    private String method;

    private String vaultId;

    private String baseUrl;

    private String network;

    /**
     * Kept as a raw string; nothing in this class fills in the template.
     */
    private String addressPathTemplate;

    private String webhooksPassphrase;

    private String addressUrl;

    private String successUrl;

    private String decryptKey;
}
