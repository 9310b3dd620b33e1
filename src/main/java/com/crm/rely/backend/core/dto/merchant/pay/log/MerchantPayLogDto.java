/*
 * A MerchantPayLogTable subclass that adds neither fields nor methods.
 */
package com.crm.rely.backend.core.dto.merchant.pay.log;

import com.crm.rely.backend.core.pojo.table.MerchantPayLogTable;

public class MerchantPayLogDto extends MerchantPayLogTable {
}
