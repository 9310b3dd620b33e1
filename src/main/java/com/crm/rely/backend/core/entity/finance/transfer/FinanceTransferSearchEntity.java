/*
 * Filters by customId and stamp, with paging held in PageDto.
 */
package com.crm.rely.backend.core.entity.finance.transfer;

import com.crm.rely.backend.core.dto.base.PageDto;

import lombok.Data;

@Data
public class FinanceTransferSearchEntity {
    private Long customId;
    private String stamp;
    private PageDto page;
}
