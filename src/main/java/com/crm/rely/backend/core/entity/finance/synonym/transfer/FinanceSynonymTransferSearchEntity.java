/*
 * Query input carrying only paging settings in PageDto, with no filter fields.
 */
package com.crm.rely.backend.core.entity.finance.synonym.transfer;

import com.crm.rely.backend.core.dto.base.PageDto;

import lombok.Data;

@Data
public class FinanceSynonymTransferSearchEntity {
    private PageDto page;
}
