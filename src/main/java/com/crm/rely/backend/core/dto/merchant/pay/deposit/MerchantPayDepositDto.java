/*
 * Subclass of MerchantPayDepositTable with no added fields or methods.
 */
package com.crm.rely.backend.core.dto.merchant.pay.deposit;

import com.crm.rely.backend.core.pojo.table.MerchantPayDepositTable;

public class MerchantPayDepositDto extends MerchantPayDepositTable {
}
