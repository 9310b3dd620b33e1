/*
 * Adds an otp string; equality ignores inherited fields.
 */
package com.crm.pay.entity.korapay;

import lombok.Data;

@Data
public class KorapayOtpEntity extends KorapayBaseEntity {
    private String otp;
}
