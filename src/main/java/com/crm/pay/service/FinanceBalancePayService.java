/*
 * Declares a single save that takes a balance add entity and returns an untyped BaseResultDto.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.balance.FinanceBalanceAddEntity;

public interface FinanceBalancePayService {

    BaseResultDto save(FinanceBalanceAddEntity addEntity) throws Exception;

}
