/*
 * Declares one gateway's deposit start and callback, plus a withdrawal detail lookup and
 * submission. Each returns a String except withdrawInfo, which returns the gateway's withdrawal
 * DTO.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.XfgPayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawXfgPayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawXfgPayEntity;

public interface XfgPayService {

    String pay(FinanceDepositAddEntity entity) throws Exception;


    /**
     * The callback entity comes from the pay module's own callback package rather than from the
     * shared core entities.
     */
    String callback(XfgPayCallbackEntity entity) throws Exception;


    FinanceWithdrawXfgPayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception;

    String withdraw(FinanceWithdrawXfgPayEntity entity) throws Exception;
}
