/*
 * Holds no fields, so Lombok's generated equality treats every instance as equal.
 */
package com.crm.rely.backend.core.entity.custom.kyc;

import lombok.Data;

@Data
public class CustomKycVerifyRecodeEntity {
}
