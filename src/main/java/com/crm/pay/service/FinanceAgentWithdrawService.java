/*
 * Declares the contract for agent withdrawal records. Three saveBank overloads, plus saveDigital
 * and saveWallet, create records from distinct entity types. cancel, approve, complete and channel
 * take separate withdraw entities, and searchList, export and searchSingle return
 * FinanceAgentWithdrawDto values. Most methods declare the broad checked Exception, so callers
 * must handle any checked exception; only the sales approve overload narrows this to
 * ServiceException and returns void.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.pojo.table.FinanceAgentWithdrawTable;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceAgentWithdrawDto;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawBankAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawBankTelegraphicAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawCardAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawDigitalCurrencyAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawSearchListEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawWalletAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveSalesEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawCancelEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface FinanceAgentWithdrawService {

    BaseResultDto<Object> saveBank(FinanceAgentWithdrawBankAddEntity entity) throws Exception;

    /**
     * The three saveBank overloads differ only in parameter type. The compiler chooses one from
     * the argument's declared type, so a null argument is ambiguous and needs a cast.
     */
    BaseResultDto<Object> saveBank(FinanceAgentWithdrawBankTelegraphicAddEntity entity) throws Exception;

    BaseResultDto<Object> saveBank(FinanceAgentWithdrawCardAddEntity entity) throws Exception;

    BaseResultDto<Object> saveDigital(FinanceAgentWithdrawDigitalCurrencyAddEntity entity) throws Exception;

    BaseResultDto<Object> saveWallet(FinanceAgentWithdrawWalletAddEntity entity) throws Exception;

    BaseResultDto<Object> cancel(FinanceWithdrawCancelEntity entity) throws Exception;

    BaseResultDto<Object> approve(FinanceWithdrawApproveEntity entity) throws Exception;

    /**
     * Unlike the other approve overload, this one returns void and throws only ServiceException.
     * Its outcome can only be signalled by returning normally or throwing.
     */
    void approve(FinanceWithdrawApproveSalesEntity entity) throws ServiceException;

    BaseResultDto<Object> complete(FinanceWithdrawApproveManagerEntity entity) throws Exception;

    void approve(FinanceWithdrawApproveChannelSubmitEntity entity) throws ServiceException;

    BaseResultDto<Object> channel(FinanceWithdrawApproveChannelEntity entity) throws Exception;

    /**
     * Returns the List inside a BaseResultWithPagerDto. export takes the same search entity but
     * returns its List in a plain BaseResultDto.
     */
    BaseResultWithPagerDto<List<FinanceAgentWithdrawDto>> searchList(FinanceAgentWithdrawSearchListEntity entity) throws Exception;

    BaseResultDto<List<FinanceAgentWithdrawDto>> export(FinanceAgentWithdrawSearchListEntity entity) throws Exception;

    /**
     * Returns the DTO directly with no wrapper, so a missing record can only be shown by the
     * returned value itself or a thrown exception.
     */
    FinanceAgentWithdrawDto searchSingle(Long id) throws Exception;

    FinanceAgentWithdrawTable getBySerial(String serial) throws ServiceException;

}
