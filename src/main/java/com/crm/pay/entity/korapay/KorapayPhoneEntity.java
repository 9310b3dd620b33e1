/*
 * Adds a phone string; equals and hashCode compare phone only.
 */
package com.crm.pay.entity.korapay;

import lombok.Data;

@Data
public class KorapayPhoneEntity extends KorapayBaseEntity {
    private String phone;
}
