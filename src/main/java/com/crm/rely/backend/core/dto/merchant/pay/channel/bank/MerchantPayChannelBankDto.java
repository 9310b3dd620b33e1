/*
 * Extends MerchantPayChannelBankTable and adds no fields, so it mirrors that class's fields
 * exactly.
 */
package com.crm.rely.backend.core.dto.merchant.pay.channel.bank;

import com.crm.rely.backend.core.pojo.table.MerchantPayChannelBankTable;

public class MerchantPayChannelBankDto extends MerchantPayChannelBankTable {
}
