/*
 * Filters a list by a startDate to endDate range and by stamp, paged through PageDto.
 */
package com.crm.rely.backend.core.entity.finance.trade.interest;

import com.crm.rely.backend.core.dto.base.PageDto;

import java.util.Date;

import lombok.Data;

@Data
public class FinanceTradeInterestSearchListEntity {
    private Date startDate;
    private Date endDate;
    private String stamp;
    private PageDto page;
}
