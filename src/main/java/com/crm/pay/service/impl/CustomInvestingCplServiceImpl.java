/*
 * Thin transactional wrapper over the pending-settlement repository: findByCId returns the first
 * row for a cId and update saves a row as given.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.CustomInvestingCplRepository;
import com.crm.pay.service.CustomInvestingCplService;
import com.crm.rely.backend.core.pojo.table.CustomInvestingCplTable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 预期待结算
 */
@Service
public class CustomInvestingCplServiceImpl implements CustomInvestingCplService {
    @Autowired
    private CustomInvestingCplRepository customInvestingCplRepository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public CustomInvestingCplTable findByCId(Long cId) {
        // Returns the repository result unchanged, with no check for an absent row.
        return customInvestingCplRepository.getFirstByCId(cId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(CustomInvestingCplTable table) {
        // Saves the row exactly as the caller passes it, with no field checks.
        customInvestingCplRepository.save(table);
    }
}
