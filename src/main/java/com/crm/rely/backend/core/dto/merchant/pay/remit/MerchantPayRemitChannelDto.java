/*
 * Inherits everything from MerchantPayRemitChannelTable and declares nothing more.
 */
package com.crm.rely.backend.core.dto.merchant.pay.remit;

import com.crm.rely.backend.core.pojo.table.MerchantPayRemitChannelTable;

public class MerchantPayRemitChannelDto extends MerchantPayRemitChannelTable {
}
