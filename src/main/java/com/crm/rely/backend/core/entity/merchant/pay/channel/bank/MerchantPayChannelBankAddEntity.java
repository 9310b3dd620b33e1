/*
 * Field-less Lombok bean, so instances carry no data and all compare equal.
 */
package com.crm.rely.backend.core.entity.merchant.pay.channel.bank;

import lombok.Data;

@Data
public class MerchantPayChannelBankAddEntity {
}
