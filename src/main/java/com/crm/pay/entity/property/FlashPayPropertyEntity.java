/*
 * Version and model strings, base, deposit and deposiQueryUrl addresses, a notify URL, and a
 * private and public key pair.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class FlashPayPropertyEntity {
    private String merchantId;
    private String version;
    private String model;
    private String notifyUrl;
    private String baseUrl;
    private String depositUrl;
    private String deposiQueryUrl;
    private String privateKey;
    private String publicKey;
}
