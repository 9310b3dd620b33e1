/*
 * Stores finance comments and lists them. add copies matching properties from the request into a
 * new table row and saves it in a transaction. searchList fetches view rows through the mapper and
 * copies each one into a DTO, keeping the mapper's order.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceCommentMapper;
import com.crm.pay.dao.repository.FinanceCommentRepository;
import com.crm.pay.service.FinanceCommentService;
import com.crm.rely.backend.core.dto.finance.comment.FinanceCommentDto;
import com.crm.rely.backend.core.entity.finance.comment.FinanceCommentAddEntity;
import com.crm.rely.backend.core.entity.finance.comment.FinanceCommentSearchEntity;
import com.crm.rely.backend.core.pojo.table.FinanceCommentTable;
import com.crm.rely.backend.core.pojo.view.FinanceCommentView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceCommentServiceImpl implements FinanceCommentService {

    @Autowired
    private FinanceCommentRepository repository;

    @Autowired
    private FinanceCommentMapper mapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(FinanceCommentAddEntity entity) throws ServiceException {
        FinanceCommentTable table = new FinanceCommentTable();
        // copyProperties copies only properties whose names and types match, so anything on the
        // table that the request lacks stays at its default.
        BeanUtils.copyProperties(entity, table);
        this.repository.save(table);
    }

    @Override
    public List<FinanceCommentDto> searchList(FinanceCommentSearchEntity entity) throws ServiceException {
        // The returned list is converted as given, with no further filtering here.
        List<FinanceCommentView> tables = mapper.pageList(entity);
        // Pre-sized to the view count because exactly one DTO is made per view, and an empty
        // result gives an empty list.
        List<FinanceCommentDto> dtos = new ArrayList<>(tables.size());
        for (FinanceCommentView table : tables) {
            FinanceCommentDto dto = transformSearchListDto(table);
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Copies properties by name from view to DTO, and fields the DTO lacks are dropped.
     */
    private FinanceCommentDto transformSearchListDto(FinanceCommentView table) {
        FinanceCommentDto dto = new FinanceCommentDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }
}
