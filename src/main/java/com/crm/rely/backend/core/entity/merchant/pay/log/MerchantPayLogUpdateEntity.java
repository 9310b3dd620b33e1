/*
 * Log update input holding only a Long id, with no constraints.
 */
package com.crm.rely.backend.core.entity.merchant.pay.log;

import lombok.Data;

@Data
public class MerchantPayLogUpdateEntity {
    private Long id;
}
