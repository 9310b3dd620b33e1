/*
 * Extends MerchantPayInfoTable and declares no members of its own.
 */
package com.crm.rely.backend.core.dto.merchant.pay.info;

import com.crm.rely.backend.core.pojo.table.MerchantPayInfoTable;

public class MerchantPayInfoDto extends MerchantPayInfoTable {
}
