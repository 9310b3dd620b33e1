/*
 * Carries MerchantPayCustomInfoTable's fields unchanged; nothing is declared here.
 */
package com.crm.rely.backend.core.dto.merchant.pay.custom.info;

import com.crm.rely.backend.core.pojo.table.MerchantPayCustomInfoTable;

public class MerchantPayCustomInfoDto extends MerchantPayCustomInfoTable {
}
