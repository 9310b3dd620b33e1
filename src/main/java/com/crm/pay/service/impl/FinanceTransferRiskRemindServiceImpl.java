/*
 * Stores and manages transfer risk-remind records. add saves a new record in apply status. approve
 * is accepted only while a record is still in that status, then overwrites the stored row from the
 * approval entity. delete removes whichever of the given ids exist. searchList returns a paged or
 * an unpaged result depending on whether the request carries a page.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceTransferRiskRemindMapper;
import com.crm.pay.dao.repository.FinanceTransferRiskRemindRepository;
import com.crm.pay.service.FinanceTransferRiskRemindService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.transfer.risk.remind.FinanceTransferRiskRemindSearchDto;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindAddEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindApproveEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindDeleteEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindSearchEntity;
import com.crm.rely.backend.core.pojo.table.FinanceTransferRiskRemindTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.openjdk.nashorn.internal.runtime.logging.Logger;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 转账管控预警service实现类
 *
 */
@Logger
@Service
public class FinanceTransferRiskRemindServiceImpl implements FinanceTransferRiskRemindService {
    @Autowired
    private FinanceTransferRiskRemindRepository repository;
    @Autowired
    private FinanceTransferRiskRemindMapper mapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(FinanceTransferRiskRemindAddEntity entity) throws ServiceException {
        FinanceTransferRiskRemindTable table = new FinanceTransferRiskRemindTable();
        BeanUtils.copyProperties(entity, table);
        table.setStatus(Constants.APPLY_STATUS);
        this.repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceTransferRiskRemindApproveEntity entity) throws ServiceException {
        // Missing records give info_not_found. Records no longer in apply status give
        // cannot_appove, so a record can leave apply status only once through this path.
        FinanceTransferRiskRemindTable table = this.repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }if(!Constants.APPLY_STATUS.equals(table.getStatus())){
            throw ServiceException.exception("cannot_appove");
        }
        // Spring's copyProperties also copies null values, so every matching property left null on
        // the approval entity clears the stored value.
        BeanUtils.copyProperties(entity, table);
        this.repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(FinanceTransferRiskRemindDeleteEntity entity) throws ServiceException {
        // Ids with no record are silently ignored; only the records found are deleted. The call
        // fails only when none of the ids match.
        List<FinanceTransferRiskRemindTable> allByIdIn = this.repository.findAllByIdIn(entity.getIds());
        if(allByIdIn == null || allByIdIn.size() <= 0){
            throw ServiceException.exception("info_not_found");
        }
        this.repository.delete(allByIdIn);
    }

    @Override
    public BaseResultDto searchList(FinanceTransferRiskRemindSearchEntity entity) throws ServiceException {
        PageDto pageDto = null;
        if (entity.getPage() != null) {
            Integer count = this.mapper.countList(entity);
            pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
        }
        List<FinanceTransferRiskRemindTable> tables = this.mapper.searchList(entity);
        // In paged mode, an empty list also returns the pager with no data.
        if (entity.getPage() != null && (tables == null || tables.size() <= 0)) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceTransferRiskRemindSearchDto> dtos = transform(tables);

        // A null pageDto means no page was requested, so a plain result without pager data is
        // returned.
        if (pageDto == null) {
            return BaseResultDto.success(dtos);
        }
        return ResultWithPagerDto.success(pageDto, dtos);
    }

    @Override
    public FinanceTransferRiskRemindSearchDto searchSingle(Long id) throws ServiceException {
        FinanceTransferRiskRemindTable table = this.repository.getFirstById(id);
        if(table == null){
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    /**
     * Keeps input order, converting each row with the single-row overload below.
     */
    private List<FinanceTransferRiskRemindSearchDto> transform(List<FinanceTransferRiskRemindTable> tables) {
        List<FinanceTransferRiskRemindSearchDto> dtos = new ArrayList<>(tables.size());
        for (FinanceTransferRiskRemindTable table : tables) {
            FinanceTransferRiskRemindSearchDto transform = transform(table);
            dtos.add(transform);
        }
        return dtos;
    }

    private FinanceTransferRiskRemindSearchDto transform(FinanceTransferRiskRemindTable table) {
        FinanceTransferRiskRemindSearchDto dto = new FinanceTransferRiskRemindSearchDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }
}
