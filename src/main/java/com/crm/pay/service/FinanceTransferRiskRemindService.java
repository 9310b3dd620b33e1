/*
 * Declares add, approve and delete for transfer risk remind records, each taking its own entity
 * type and returning void. It also declares a list search and a lookup of one
 * FinanceTransferRiskRemindSearchDto by Long id.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.transfer.risk.remind.FinanceTransferRiskRemindSearchDto;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindAddEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindApproveEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindDeleteEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface FinanceTransferRiskRemindService {

    void add(FinanceTransferRiskRemindAddEntity entity) throws ServiceException;

    void approve(FinanceTransferRiskRemindApproveEntity entity) throws ServiceException;

    void delete(FinanceTransferRiskRemindDeleteEntity entity) throws ServiceException;

    /**
     * Returns a raw BaseResultDto, so the element type of any list it holds is unchecked and
     * callers must cast.
     */
    BaseResultDto searchList(FinanceTransferRiskRemindSearchEntity entity) throws ServiceException;

    FinanceTransferRiskRemindSearchDto searchSingle(Long id) throws ServiceException;

}
