/*
 * Request search input consisting of a lone PageDto field, no filters.
 */
package com.crm.rely.backend.core.entity.merchant.pay.request;

import com.crm.rely.backend.core.dto.base.PageDto;
import lombok.Data;

@Data
public class MerchantPayRequestSearchEntity {
    private PageDto page;
}
