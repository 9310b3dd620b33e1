/*
 * Holds only the Long id for a deposit update, nothing else.
 */
package com.crm.rely.backend.core.entity.merchant.pay.deposit;

import lombok.Data;

@Data
public class MerchantPayDepositUpdateEntity {
    private Long id;
}
