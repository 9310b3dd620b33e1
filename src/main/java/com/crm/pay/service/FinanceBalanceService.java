/*
 * Declares one paged lookup: a FinanceBalanceEntity goes in and a ResultWithPagerDto of
 * FinanceBalanceDto comes out, or a ServiceException is thrown.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.balance.FinanceBalanceDto;
import com.crm.rely.backend.core.entity.finance.balance.FinanceBalanceEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface FinanceBalanceService {

    ResultWithPagerDto<FinanceBalanceDto> listBySearch(FinanceBalanceEntity entity) throws ServiceException ;

}
