/*
 * Declares creating trade interest records and reading them as FinanceTradeInterestDto. Records
 * are added in bulk from a List of FinanceTradeInterestStatisticsView or singly from an add
 * entity. getInterestAddInfo returns a List of the same view type that automaticAdd takes, so its
 * result can be passed straight on.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.trade.interest.FinanceTradeInterestDto;
import com.crm.rely.backend.core.entity.finance.trade.interest.FinanceTradeInterestAddEntity;
import com.crm.rely.backend.core.entity.finance.trade.interest.FinanceTradeInterestSearchListEntity;
import com.crm.rely.backend.core.pojo.view.FinanceTradeInterestStatisticsView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface FinanceTradeInterestService {

    void automaticAdd(List<FinanceTradeInterestStatisticsView> statisticsList) throws ServiceException;

    void add(FinanceTradeInterestAddEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceTradeInterestDto> searchPageList(FinanceTradeInterestSearchListEntity entity) throws ServiceException;

    BaseResultDto<List<FinanceTradeInterestDto>> searchList(FinanceTradeInterestSearchListEntity entity) throws ServiceException;

    FinanceTradeInterestDto searchSingle(Long id) throws ServiceException;

    /**
     * Takes no argument, so the List it returns depends only on the implementation's own state or
     * sources.
     */
    List<FinanceTradeInterestStatisticsView> getInterestAddInfo() throws ServiceException;

}
