/*
 * Declares the transfer-system finance operations: account dropdowns, saving and validating an add
 * entity, and customer and manager searches that return paged results. It also has an unpaged
 * export, a lookup by serial, and three calls that take SyncFinanceTransferSystemEntity. save and
 * both dropdowns declare Exception, while validation, the searches, the export and the sync
 * deposit calls declare ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.transfer.system.FinanceTransferSystemSearchDto;
import com.crm.rely.backend.core.entity.finance.transfer.system.FinanceTransferSystemAddEntity;
import com.crm.rely.backend.core.entity.finance.transfer.system.FinanceTransferSystemSearchEntity;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.entity.sync.transfer.SyncFinanceTransferSystemEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface FinanceTransferSystemService {

    BaseResultDto accountDropdown(AccountInfoListEntity searchEntity) throws Exception;

    /**
     * 存款保存
     */
    BaseResultDto save(FinanceTransferSystemAddEntity addEntity) throws Exception;

    /**
     * Returns nothing, so an invalid add entity is reported only by throwing ServiceException.
     */
    void validated(FinanceTransferSystemAddEntity addEntity) throws ServiceException;

    /**
     * 三方客户搜索
     */
    ResultWithPagerDto<FinanceTransferSystemSearchDto> customSearchList(FinanceTransferSystemSearchEntity searchEntity) throws ServiceException;

    /**
     * 三方管理搜索
     */
    ResultWithPagerDto<FinanceTransferSystemSearchDto> managerSearchList(FinanceTransferSystemSearchEntity searchEntity) throws ServiceException;


    /**
     * Unlike the two searches, the export returns every matching row as a List inside
     * BaseResultDto, with no pager.
     */
    BaseResultDto<List<FinanceTransferSystemSearchDto>> managerExport(FinanceTransferSystemSearchEntity searchEntity) throws ServiceException;


    /**
     * 搜索
     */
    FinanceTransferSystemSearchDto searchSingle(Long serial) throws ServiceException;

    /**
     * Returns void, so the outcome of a deposit callback is visible to the caller only as a
     * ServiceException.
     */
    void transferSystemDepositCallBack(SyncFinanceTransferSystemEntity addEntity) throws ServiceException;

    /**
     * The sync counterpart of accountDropdown, taking SyncFinanceTransferSystemEntity instead of
     * AccountInfoListEntity.
     */
    BaseResultDto transferSystemAccountDropdown(SyncFinanceTransferSystemEntity searchEntity) throws Exception;

    /**
     * Takes the same entity type as the callback above and also returns void.
     */
    void transferSystemDeposit(SyncFinanceTransferSystemEntity addEntity) throws ServiceException;
}
