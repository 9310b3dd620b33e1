/*
 * MerchantPayWithdrawTable subclass declaring no additional fields or methods.
 */
package com.crm.rely.backend.core.dto.merchant.pay.withdraw;

import com.crm.rely.backend.core.pojo.table.MerchantPayWithdrawTable;

public class MerchantPayWithdrawDto extends MerchantPayWithdrawTable {
}
