/*
 * Log search input made up of a single PageDto field only.
 */
package com.crm.rely.backend.core.entity.merchant.pay.log;

import com.crm.rely.backend.core.dto.base.PageDto;
import lombok.Data;

@Data
public class MerchantPayLogSearchEntity {
    private PageDto page;
}
