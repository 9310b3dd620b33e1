/*
 * Lombok @Data bean of four strings: code, bank code, username and secretkey.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class NePayBankPropertyEntity {
    private String code;
    private String bankCode;
    private String username;
    private String secretkey;
}
