/*
 * Declares the deposit contract. Three save overloads build a FinanceDepositTable from an add
 * entity, optionally with a SysRemittanceChannelTable and a SysChannelBankTable. getChannelBank
 * returns a SysChannelBankTable from the same entity and channel types, matching the middle
 * parameter of the three-argument save. Records are read by serial or channel serial, updated
 * through updateCallback, approved through three overloads, deleted, and searched as
 * FinanceDepositDto.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.deposit.FinanceDepositDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositActivityApproveEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositApproveEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositDeleteEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositSearchListEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface FinanceDepositService {

    /**
     * The save overloads declare PayValidatedException alongside ServiceException, so callers must
     * handle both checked types.
     */
    FinanceDepositTable save(FinanceDepositAddEntity financeDepositAddEntity) throws ServiceException, PayValidatedException;

    FinanceDepositTable save(FinanceDepositAddEntity financeDepositAddEntity,SysRemittanceChannelTable channelTable) throws ServiceException, PayValidatedException;

    FinanceDepositTable save(FinanceDepositAddEntity financeDepositAddEntity,SysChannelBankTable sysChannelBankTable,SysRemittanceChannelTable channelTable) throws ServiceException, PayValidatedException;

    /**
     * The only method here declaring no checked exception. It returns a primitive boolean, so it
     * can't report a missing answer as null.
     */
    boolean existSuccessByCustomId(Long id);

    void updateCallback(FinanceDepositCallbackUpdateEntity entity) throws ServiceException;

    /**
     * Returns a plain String for the given serial, so no type tells its kinds of content apart and
     * callers must inspect the value.
     */
    String getUrlOrForm(String serial) throws ServiceException;

    FinanceDepositTable getBySerial(String orderSerial) throws ServiceException ;

    FinanceDepositTable getByChannelSerial(String transactionNumber) throws ServiceException ;

    /**
     * Its result fits the second parameter of the three-argument save, and it takes the same two
     * inputs that save also receives.
     */
    SysChannelBankTable getChannelBank(FinanceDepositAddEntity entity,SysRemittanceChannelTable channel) throws ServiceException ;

    void approve(FinanceDepositApproveEntity entity) throws ServiceException;

    void approve(FinanceDepositApproveManagerEntity entity) throws ServiceException;

    /**
     * The compiler selects among the three approve overloads by the argument's declared type, so a
     * null argument needs a cast.
     */
    void approve(FinanceDepositActivityApproveEntity entity) throws ServiceException;

    void delete(FinanceDepositDeleteEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceDepositDto> searchPageList(FinanceDepositSearchListEntity entity) throws ServiceException;

    BaseResultDto<List<FinanceDepositDto>> searchList(FinanceDepositSearchListEntity entity) throws ServiceException;

    FinanceDepositDto searchSingle(Long id) throws ServiceException;

}
