/*
 * Lombok @Data bean of XfgPay string settings: pid, private and public keys, and base, deposit,
 * notify and return URLs.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class XfgPayPropertyEntity {
    private String baseUrl;
    private String depositUrl;
    private String pid;
    private String privateKey;
    private String publicKey;
    private String notifyUrl;
    private String returnUrl;
}
