/*
 * Withdraw update input carrying only a Long id, nothing more.
 */
package com.crm.rely.backend.core.entity.merchant.pay.withdraw;

import lombok.Data;

@Data
public class MerchantPayWithdrawUpdateEntity {
    private Long id;
}
