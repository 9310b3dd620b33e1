/*
 * Declares finding a customer's record by customer id and writing it back with update. Neither
 * declares a checked exception.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.pojo.table.CustomInvestingCplTable;

public interface CustomInvestingCplService {

    /**
     * 用户ID查询
     */
    CustomInvestingCplTable findByCId(Long customId);

    /**
     * 更新
     */
    void update(CustomInvestingCplTable customInvestingCplTable);

}
