/*
 * Builds one page of finance balance rows for a search. It asks the mapper for the total count
 * first and builds the page metadata from that count. It fetches the rows only when the count is
 * positive. Each returned view is turned into a DTO by a property copy, and the DTOs are returned
 * together with that page metadata.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceBalanceMapper;
import com.crm.pay.service.FinanceBalanceService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.balance.FinanceBalanceDto;
import com.crm.rely.backend.core.entity.finance.balance.FinanceBalanceEntity;
import com.crm.rely.backend.core.pojo.view.FinanceBalanceView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FinanceBalanceServiceImpl implements FinanceBalanceService {

    @Autowired
    private FinanceBalanceMapper financeBalanceMapper;

    @Override
    public ResultWithPagerDto<FinanceBalanceDto> listBySearch(FinanceBalanceEntity entity) throws ServiceException {
        // The count is taken before the rows so the pager can be built even when nothing matches;
        // a null or non-positive count returns an empty page without running the list query.
        Integer count = financeBalanceMapper.countBySearch(entity);
        PageDto page = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return new ResultWithPagerDto<>(page);
        }
        List<FinanceBalanceView> financeBalanceViews = financeBalanceMapper.listBySearch(entity);
        // A null list after a positive count is treated as a failure. An empty list instead
        // returns the page with no DTOs.
        if (financeBalanceViews == null) {
            throw new ServiceException("system_error");
        }
        List<FinanceBalanceDto> dtos = new ArrayList<>(financeBalanceViews.size());
        for (FinanceBalanceView financeBalanceView : financeBalanceViews) {
            FinanceBalanceDto financeBalanceDto = transformDto(financeBalanceView);
            dtos.add(financeBalanceDto);
        }
        return new ResultWithPagerDto<>(page, dtos);
    }

    private FinanceBalanceDto transformDto(FinanceBalanceView financeBalanceView) {
        FinanceBalanceDto financeBalanceDto = new FinanceBalanceDto();
        // Only properties whose names and types match on both sides are copied; any other DTO
        // fields stay at their defaults.
        BeanUtils.copyProperties(financeBalanceView, financeBalanceDto);
        return financeBalanceDto;
    }
}
