/*
 * An id plus the shared attributes object.
 */
package com.crm.pay.entity.callback.b2b.v2;

import lombok.Data;

@Data
public class B2BinV2CallbackDataEntity {
    private String id;
    private B2BinV2CallbackAttributesEntity attributes;
}
