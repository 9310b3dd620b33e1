/*
 * Declares one completion step that acts on a deposit table record and reports failure through
 * ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomAllocationRosterService {

    /**
     * 完成
     */
    void complete(FinanceDepositTable depositTable) throws ServiceException;

}
