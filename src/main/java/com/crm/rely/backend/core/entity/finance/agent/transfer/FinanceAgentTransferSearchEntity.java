/*
 * Filters by withdrawCustomId and stamp, with the paging settings held in PageDto.
 */
package com.crm.rely.backend.core.entity.finance.agent.transfer;

import com.crm.rely.backend.core.dto.base.PageDto;

import lombok.Data;

@Data
public class FinanceAgentTransferSearchEntity {
    private Long withdrawCustomId;
    private String stamp;
    private PageDto page;
}
