/*
 * Declares the operations an agent transfer implementation must supply. save creates a record from
 * a FinanceAgentTransferAddEntity, and validated checks that same entity type on its own. Two
 * approve overloads and delete act on records. customSearchList, managerSearchList, searchSingle
 * and managerExportList read records back. Every method declares the checked ServiceException, so
 * callers must catch or rethrow it.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.agent.transfer.FinanceAgentTransferInfoDto;
import com.crm.rely.backend.core.dto.finance.agent.transfer.FinanceAgentTransferSearchDto;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface FinanceAgentTransferService {

    /**
     * Returns a raw BaseResultDto, so the compiler checks no payload type and callers that read
     * its content must cast.
     */
    BaseResultDto save(FinanceAgentTransferAddEntity entity) throws ServiceException;

    /**
     * Takes the same entity type as save and returns void, so a failed check can only surface as a
     * thrown ServiceException.
     */
    void validated(FinanceAgentTransferAddEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceAgentTransferSearchDto> customSearchList(FinanceAgentTransferSearchEntity entity) throws ServiceException;

    /**
     * Takes no parameters, so whatever context the returned FinanceAgentTransferInfoDto needs must
     * come from the implementation itself.
     */
    FinanceAgentTransferInfoDto info() throws ServiceException;

    void approve(FinanceAgentTransferApproveEntity entity) throws ServiceException;

    /**
     * Java picks an approve overload by the argument's compile-time type, so a null argument needs
     * a cast to choose one.
     */
    void approve(FinanceAgentTransferApproveManagerEntity entity) throws ServiceException;

    void delete(FinanceAgentTransferDeleteEntity entity) throws ServiceException;

    ResultWithPagerDto<FinanceAgentTransferSearchDto> managerSearchList(FinanceAgentTransferSearchEntity entity) throws ServiceException;

    FinanceAgentTransferSearchDto searchSingle(Long id) throws ServiceException;

    /**
     * Takes the same search entity as the paged lists but returns a List wrapped in BaseResultDto
     * rather than a ResultWithPagerDto.
     */
    BaseResultDto<List<FinanceAgentTransferSearchDto>> managerExportList(FinanceAgentTransferSearchEntity entity) throws ServiceException;

}
