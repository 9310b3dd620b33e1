/*
 * Provides paged comment queries: both methods take the same search entity, so one filter set
 * gives the total count and the matching page.
 */
package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.finance.comment.FinanceCommentSearchEntity;
import com.crm.rely.backend.core.pojo.view.FinanceCommentView;

import java.util.List;

public interface FinanceCommentMapper {

    /**
     * comment list count
     */
    public Integer countList(FinanceCommentSearchEntity entity);

    /**
     * comment list
     */
    public List<FinanceCommentView> pageList(FinanceCommentSearchEntity entity);
}
