/*
 * Filters a list with two date ranges, one on startDate/endDate and one on
 * startSubmitDate/endSubmitDate, plus stamp and PageDto paging.
 */
package com.crm.rely.backend.core.entity.finance.withdraw;

import com.crm.rely.backend.core.dto.base.PageDto;

import java.util.Date;

import lombok.Data;

@Data
public class FinanceWithdrawSearchListEntity {
    private Date startDate;
    private Date endDate;
    private Date startSubmitDate;
    private Date endSubmitDate;
    private String stamp;
    private PageDto page;
}
