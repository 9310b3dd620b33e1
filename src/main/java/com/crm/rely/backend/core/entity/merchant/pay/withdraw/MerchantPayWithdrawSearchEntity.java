/*
 * Withdraw search input carrying only a PageDto, with no filters.
 */
package com.crm.rely.backend.core.entity.merchant.pay.withdraw;

import com.crm.rely.backend.core.dto.base.PageDto;
import lombok.Data;

@Data
public class MerchantPayWithdrawSearchEntity {
    private PageDto page;
}
