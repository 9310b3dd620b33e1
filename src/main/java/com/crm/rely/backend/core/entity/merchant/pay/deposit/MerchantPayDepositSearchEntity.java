/*
 * Search input for deposits holding just a PageDto and no filters.
 */
package com.crm.rely.backend.core.entity.merchant.pay.deposit;

import com.crm.rely.backend.core.dto.base.PageDto;
import lombok.Data;

@Data
public class MerchantPayDepositSearchEntity {
    private PageDto page;
}
