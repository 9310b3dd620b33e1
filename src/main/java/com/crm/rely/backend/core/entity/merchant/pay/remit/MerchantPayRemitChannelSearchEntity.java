/*
 * Only a PageDto field; there are no remit channel filters here.
 */
package com.crm.rely.backend.core.entity.merchant.pay.remit;

import com.crm.rely.backend.core.dto.base.PageDto;
import lombok.Data;

@Data
public class MerchantPayRemitChannelSearchEntity {
    private PageDto page;
}
