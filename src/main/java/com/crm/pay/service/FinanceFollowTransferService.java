/*
 * Declares the contract for follow transfer records. save and a standalone validated check take
 * the same add entity, and info takes no argument. Two approve overloads and delete change
 * records, while customSearchList, managerSearchList and searchSingle return
 * FinanceFollowTransferSearchDto. save and the first approve overload declare the broad Exception;
 * the rest declare ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.follow.transfer.FinanceFollowTransferInfoDto;
import com.crm.rely.backend.core.dto.finance.follow.transfer.FinanceFollowTransferSearchDto;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface FinanceFollowTransferService {

    /**
     * Returns a raw BaseResultDto, so its payload is untyped and callers must cast to read it.
     */
    BaseResultDto save(FinanceFollowTransferAddEntity entity) throws Exception;

    /**
     * Returns void, so a rejected entity can only be reported by throwing ServiceException.
     */
    void validated(FinanceFollowTransferAddEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceFollowTransferSearchDto> customSearchList(FinanceFollowTransferSearchEntity entity) throws ServiceException;

    FinanceFollowTransferInfoDto info() throws ServiceException;

    void approve(FinanceFollowTransferApproveEntity entity) throws Exception;

    /**
     * The compiler picks between the approve overloads by the argument's static type; a null
     * argument needs a cast.
     */
    void approve(FinanceFollowTransferApproveManagerEntity entity) throws ServiceException;

    void delete(FinanceFollowTransferDeleteEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceFollowTransferSearchDto> managerSearchList(FinanceFollowTransferSearchEntity entity) throws ServiceException;

    FinanceFollowTransferSearchDto searchSingle(Long id) throws ServiceException;

}
