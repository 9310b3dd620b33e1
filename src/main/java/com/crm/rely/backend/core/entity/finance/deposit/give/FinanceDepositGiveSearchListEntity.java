/*
 * Filters a list by a startDate to endDate range and by stamp, paged through PageDto.
 */
package com.crm.rely.backend.core.entity.finance.deposit.give;

import com.crm.rely.backend.core.dto.base.PageDto;

import java.util.Date;

import lombok.Data;

@Data
public class FinanceDepositGiveSearchListEntity {
    private Date startDate;
    private Date endDate;
    private String stamp;
    private PageDto page;
}
