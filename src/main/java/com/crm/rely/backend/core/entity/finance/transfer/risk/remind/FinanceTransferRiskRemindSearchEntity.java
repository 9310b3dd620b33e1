/*
 * Filters a list by stamp alone, with paging held in PageDto.
 */
package com.crm.rely.backend.core.entity.finance.transfer.risk.remind;

import com.crm.rely.backend.core.dto.base.PageDto;

import lombok.Data;

@Data
public class FinanceTransferRiskRemindSearchEntity {
    private String stamp;
    private PageDto page;
}
