/*
 * Holds only the deposit's nested attributes object.
 */
package com.crm.pay.entity.b2bin.v2;

import lombok.Data;

@Data
public class B2BinV2PayDepositEntity {
    private B2BinV2PayDepositAttributesEntity attributes;
}
