/*
 * Subclass of MerchantPayRemittanceChannelTable that declares no extra fields or methods.
 */
package com.crm.rely.backend.core.dto.merchant.pay.remittance.channel;

import com.crm.rely.backend.core.pojo.table.MerchantPayRemittanceChannelTable;

public class MerchantPayRemittanceChannelDto extends MerchantPayRemittanceChannelTable {
}
