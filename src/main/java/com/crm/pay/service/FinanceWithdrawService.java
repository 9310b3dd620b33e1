/*
 * Declares the withdrawal contract. save takes a FinanceWithdrawBaseAddEntity, five approve
 * overloads take distinct approval entity types, and cancel, delete, searchList, searchListExport
 * and searchSingle complete the set. Only cancel declares the broad Exception and returns
 * BaseResultDto<Object>; every other method declares ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveSalesEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawBaseAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawCancelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawDeleteEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawSearchListEntity;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface FinanceWithdrawService {


    /**
     * Any subtype of FinanceWithdrawBaseAddEntity can be passed here, and a raw BaseResultDto
     * comes back, so callers must cast its payload.
     */
    BaseResultDto save(FinanceWithdrawBaseAddEntity entity) throws ServiceException;

    void approve(FinanceWithdrawApproveEntity entity) throws ServiceException;

    void approve(FinanceWithdrawApproveSalesEntity entity) throws ServiceException;

    /**
     * Declares the broad Exception, so callers must handle every checked exception, not just
     * ServiceException.
     */
    BaseResultDto<Object> cancel(FinanceWithdrawCancelEntity entity) throws Exception;

    void approve(FinanceWithdrawApproveManagerEntity entity) throws ServiceException;

    void approve(FinanceWithdrawApproveChannelSubmitEntity entity) throws ServiceException;

    /**
     * With five approve overloads, the compiler picks by the argument's declared type; a null
     * argument is ambiguous and needs a cast to one entity type.
     */
    void approve(FinanceWithdrawApproveChannelEntity entity) throws ServiceException;

    void delete(FinanceWithdrawDeleteEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceWithdrawDto> searchList(FinanceWithdrawSearchListEntity entity) throws ServiceException;

    /**
     * Takes the same search entity as searchList, but returns a List in BaseResultDto instead of a
     * ResultWithPagerDto page.
     */
    BaseResultDto<List<FinanceWithdrawDto>> searchListExport(FinanceWithdrawSearchListEntity entity) throws ServiceException;

    FinanceWithdrawDto searchSingle(Long id) throws ServiceException;

    FinanceWithdrawTable getBySerial(String serial) throws ServiceException;

}
