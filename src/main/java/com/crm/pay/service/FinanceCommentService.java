/*
 * Declares adding a finance comment and listing the comments that match a search entity. Both
 * methods report failure only through ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.finance.comment.FinanceCommentDto;
import com.crm.rely.backend.core.entity.finance.comment.FinanceCommentAddEntity;
import com.crm.rely.backend.core.entity.finance.comment.FinanceCommentSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface FinanceCommentService {

    /**
     * add
     */
    void add(FinanceCommentAddEntity addEntity) throws ServiceException;

    /**
     * searchList
     */
    List<FinanceCommentDto> searchList(FinanceCommentSearchEntity searchEntity) throws ServiceException;

}
