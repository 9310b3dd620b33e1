/*
 * Filters one customId within a startDate to endDate range, paged through PageDto.
 */
package com.crm.rely.backend.core.entity.finance.balance;

import com.crm.rely.backend.core.dto.base.PageDto;

import java.util.Date;

import lombok.Data;

@Data
public class FinanceBalanceEntity {
    private Long customId;
    private Date startDate;
    private Date endDate;
    private PageDto page;
}
