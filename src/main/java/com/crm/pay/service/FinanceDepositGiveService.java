/*
 * Declares adding deposit give records, singly or as a List, and reading them back. searchPageList
 * and searchList take the same search entity, returning a ResultWithPagerDto page and a
 * BaseResultDto-wrapped List respectively.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.deposit.give.FinanceDepositGiveDto;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveSearchListEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface FinanceDepositGiveService {

    void add(FinanceDepositGiveAddEntity entity) throws ServiceException;

    /**
     * The compiler picks this add overload only when the argument is statically a List of add
     * entities; a null argument needs a cast.
     */
    void add(List<FinanceDepositGiveAddEntity> entityList) throws ServiceException;

    ResultWithPagerDto<FinanceDepositGiveDto> searchPageList(FinanceDepositGiveSearchListEntity entity) throws ServiceException;

    BaseResultDto<List<FinanceDepositGiveDto>> searchList(FinanceDepositGiveSearchListEntity entity) throws ServiceException;

    FinanceDepositGiveDto searchSingle(Long id) throws ServiceException;

}
