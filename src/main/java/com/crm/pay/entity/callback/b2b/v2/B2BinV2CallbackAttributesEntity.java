/*
 * tracking_id, an amount string and a primitive int status defaulting to 0.
 */
package com.crm.pay.entity.callback.b2b.v2;

import lombok.Data;

@Data
public class B2BinV2CallbackAttributesEntity {
    private String tracking_id;
    private int status;
    private String amount;
}
