/*
 * Filters a list by callbackStatus and stamp, with paging held in PageDto.
 */
package com.crm.rely.backend.core.entity.finance.deposit;

import com.crm.rely.backend.core.dto.base.PageDto;

import lombok.Data;

@Data
public class FinanceDepositSearchListEntity {
    private Integer callbackStatus;
    private String stamp;
    private PageDto page;
}
