/*
 * Holds one PageDto and no other search criteria for remittance channels.
 */
package com.crm.rely.backend.core.entity.merchant.pay.remittance.channel;

import com.crm.rely.backend.core.dto.base.PageDto;
import lombok.Data;

@Data
public class MerchantPayRemittanceChannelSearchEntity {
    private PageDto page;
}
