/*
 * Declares the transfer contract. save and validated take the same add entity, and info takes no
 * argument. Two approve overloads and delete change records. customSearchList and
 * managerSearchList return ResultWithPagerDto pages, while managerExport takes the same search
 * entity and returns a List in BaseResultDto. Every method declares only ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.transfer.FinanceTransferInfoDto;
import com.crm.rely.backend.core.dto.finance.transfer.FinanceTransferSearchDto;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface FinanceTransferService {

    /**
     * Returns a raw BaseResultDto, so callers must cast to read any payload.
     */
    BaseResultDto save(FinanceTransferAddEntity entity) throws ServiceException;

    /**
     * Returns void, so a rejected entity can only be reported by throwing ServiceException.
     */
    void validated(FinanceTransferAddEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceTransferSearchDto> customSearchList(FinanceTransferSearchEntity entity) throws ServiceException;

    FinanceTransferInfoDto info() throws ServiceException;

    void approve(FinanceTransferApproveEntity entity) throws ServiceException;

    /**
     * The compiler picks the approve overload by the argument's declared type, so a null argument
     * needs a cast.
     */
    void approve(FinanceTransferApproveManagerEntity entity) throws ServiceException;

    void delete(FinanceTransferDeleteEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceTransferSearchDto> managerSearchList(FinanceTransferSearchEntity entity) throws ServiceException;

    FinanceTransferSearchDto searchSingle(Long id) throws ServiceException;

    BaseResultDto<List<FinanceTransferSearchDto>> managerExport(FinanceTransferSearchEntity entity) throws ServiceException;

}
