/*
 * Declares the contract for custom transfer records. save creates one from an add entity, two
 * approve overloads and delete act on records, and customSearchList, managerSearchList and
 * searchSingle return FinanceCustomTransferSearchDto. save and the first approve overload declare
 * the broad Exception; the rest declare only ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.custom.FinanceCustomTransferSearchDto;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface FinanceCustomTransferService {

    BaseResultDto save(FinanceCustomTransferAddEntity entity) throws Exception;

    /**
     * customSearchList and managerSearchList take the same search entity and return the same paged
     * type, so only the implementation decides how their results differ.
     */
    ResultWithPagerDto<FinanceCustomTransferSearchDto> customSearchList(FinanceCustomTransferSearchEntity entity) throws ServiceException;

    void approve(FinanceCustomTransferApproveEntity entity) throws Exception;

    void approve(FinanceCustomTransferApproveManagerEntity entity) throws ServiceException;

    void delete(FinanceCustomTransferDeleteEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceCustomTransferSearchDto> managerSearchList(FinanceCustomTransferSearchEntity entity) throws ServiceException;

    FinanceCustomTransferSearchDto searchSingle(Long id) throws ServiceException;

}
