/*
 * Reads customer info records and reassigns their agent; getById fails on a missing record, while
 * updateAgent quietly skips it.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.service.CustomInfoService;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 客户信息服务实现
 */
@Service
public class CustomInfoServiceImpl implements CustomInfoService {
    @Autowired
    private CustomInfoRepository customInfoRepository;

    @Override
    public CustomInfoTable getById(Long customId) throws ServiceException {
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(customId);
        // A missing customer becomes login_not_exist_error instead of a null result.
        if(customInfoTable == null){
            throw new ServiceException("login_not_exist_error");
        }
        return customInfoTable;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateAgent(Long customId, Long agentId, Long allocationAgentId) throws ServiceException {
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(customId);
        // No record means there is nothing to reassign, and no error is raised.
        if (customInfoTable == null) {
            return;
        }
        // Reassign only when the current agent is unset or equals the expected agentId; e.g.
        // current 5, expected 5, target 9 becomes 9, but current 7 stays 7.
        if (customInfoTable.getAgentId() != null) {
            if (!customInfoTable.getAgentId().equals(agentId)) {
                return;
            }
        }
        customInfoTable.setAgentId(allocationAgentId);
        customInfoRepository.save(customInfoTable);
    }
}
