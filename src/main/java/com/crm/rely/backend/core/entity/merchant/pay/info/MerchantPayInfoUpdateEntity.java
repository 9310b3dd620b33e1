/*
 * A single Long id is the sole field of this update input.
 */
package com.crm.rely.backend.core.entity.merchant.pay.info;

import lombok.Data;

@Data
public class MerchantPayInfoUpdateEntity {
    private Long id;
}
