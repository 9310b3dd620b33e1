/*
 * Filters by customId and stamp, with paging held in PageDto.
 */
package com.crm.rely.backend.core.entity.finance.transfer.system;

import com.crm.rely.backend.core.dto.base.PageDto;

import lombok.Data;

@Data
public class FinanceTransferSystemSearchEntity {
    private Long customId;
    private String stamp;
    private PageDto page;
}
