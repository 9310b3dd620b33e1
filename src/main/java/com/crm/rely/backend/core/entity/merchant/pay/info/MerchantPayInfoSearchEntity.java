/*
 * Wraps one PageDto as its only field, with no filter criteria.
 */
package com.crm.rely.backend.core.entity.merchant.pay.info;

import com.crm.rely.backend.core.dto.base.PageDto;
import lombok.Data;

@Data
public class MerchantPayInfoSearchEntity {
    private PageDto page;
}
