/*
 * Holds a merId together with the phone, email and name strings to add.
 */
package com.crm.rely.backend.core.entity.merchant.pay.custom.info;

import lombok.Data;

@Data
public class MerchantPayCustomInfoAddEntity {
    private Long merId;
    private String phone;
    private String email;
    private String name;
}
