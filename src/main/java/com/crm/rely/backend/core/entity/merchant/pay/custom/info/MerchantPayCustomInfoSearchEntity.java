/*
 * Search input whose only field is a PageDto, with no filters.
 */
package com.crm.rely.backend.core.entity.merchant.pay.custom.info;

import com.crm.rely.backend.core.dto.base.PageDto;
import lombok.Data;

@Data
public class MerchantPayCustomInfoSearchEntity {
    private PageDto page;
}
