/*
 * Wraps a single PageDto for a search and has no filter fields.
 */
package com.crm.rely.backend.core.entity.merchant.pay.channel.bank;

import com.crm.rely.backend.core.dto.base.PageDto;
import lombok.Data;

@Data
public class MerchantPayChannelBankSearchEntity {
    private PageDto page;
}
