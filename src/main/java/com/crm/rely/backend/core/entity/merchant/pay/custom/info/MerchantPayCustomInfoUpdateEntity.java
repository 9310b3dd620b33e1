/*
 * Update input that holds only a Long id and nothing else.
 */
package com.crm.rely.backend.core.entity.merchant.pay.custom.info;

import lombok.Data;

@Data
public class MerchantPayCustomInfoUpdateEntity {
    private Long id;
}
