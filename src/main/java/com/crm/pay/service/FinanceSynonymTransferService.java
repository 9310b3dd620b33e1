/*
 * Declares the synonym transfer contract. save accepts one add entity or a List of them, validated
 * checks a single entity, and info takes no argument. Two approve overloads and delete change
 * records, and managerSearchList and searchSingle read them back. Only the save overloads declare
 * InterruptedException besides ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.synonym.transfer.FinanceSynonymTransferInfoDto;
import com.crm.rely.backend.core.dto.finance.synonym.transfer.FinanceSynonymTransferSearchDto;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.synonym.transfer.FinanceSynonymTransferSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface FinanceSynonymTransferService {

    /**
     * InterruptedException is checked, so callers must catch it. The usual practice when not
     * rethrowing is to restore the interrupt flag with Thread.currentThread().interrupt().
     */
    BaseResultDto save(FinanceSynonymTransferAddEntity entity) throws ServiceException, InterruptedException;

    /**
     * The compiler chooses this save overload only for a statically List-typed argument, so a null
     * argument needs a cast.
     */
    BaseResultDto save(List<FinanceSynonymTransferAddEntity> entityList) throws ServiceException, InterruptedException;

    /**
     * Takes a single add entity even though save also accepts a List, and returns void, so a
     * rejection can only surface as ServiceException.
     */
    void validated(FinanceSynonymTransferAddEntity entity) throws ServiceException;

    FinanceSynonymTransferInfoDto info() throws ServiceException;

    void approve(FinanceSynonymTransferApproveEntity entity) throws ServiceException;

    void approve(FinanceSynonymTransferApproveManagerEntity entity) throws ServiceException;

    void delete(FinanceSynonymTransferDeleteEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceSynonymTransferSearchDto> managerSearchList(FinanceSynonymTransferSearchEntity entity) throws ServiceException;

    FinanceSynonymTransferSearchDto searchSingle(Long id) throws ServiceException;

}
