/*
 * Declares saving a customer bank entity, with failures reported through ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.custom.bank.CustomBankSaveEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomBankService {

    /**
     * 保存
     */
    void save(CustomBankSaveEntity customBankSaveEntity) throws ServiceException;

}
