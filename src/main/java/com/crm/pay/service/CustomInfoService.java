/*
 * Declares lookup of a customer record by id and an update that sets its agent and parent agent
 * ids together. Both may throw ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomInfoService {

    /**
     * 查询 - ID
     */
    CustomInfoTable getById(Long id) throws ServiceException;

    /**
     * 更新经纪人信息
     */
    void updateAgent(Long id, Long agentId, Long parentAgentId) throws ServiceException;

}
