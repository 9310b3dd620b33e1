/*
 * Query input that carries only paging settings, held in PageDto.
 */
package com.crm.rely.backend.core.entity.finance.comment;

import com.crm.rely.backend.core.dto.base.PageDto;

import lombok.Data;

@Data
public class FinanceCommentSearchEntity {
    private PageDto page;
}
