/*
 * Extends MerchantPayRequestTable unchanged; it adds no members of its own.
 */
package com.crm.rely.backend.core.dto.merchant.pay.request;

import com.crm.rely.backend.core.pojo.table.MerchantPayRequestTable;

public class MerchantPayRequestDto extends MerchantPayRequestTable {
}
