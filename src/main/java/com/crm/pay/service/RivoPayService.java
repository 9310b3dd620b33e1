/*
 * Declares the deposit and withdrawal calls of one payment gateway: start a deposit, handle its
 * callback, load withdrawal details, submit a withdrawal and handle the withdrawal callback.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.RivoPayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawRivoDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawRivoEntity;

public interface RivoPayService {

    String pay(FinanceDepositAddEntity entity) throws Exception;

    String callback(RivoPayCallbackEntity entity) throws Exception;

    FinanceWithdrawRivoDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception;

    String withdraw(FinanceWithdrawRivoEntity entity) throws Exception;

    /**
     * Unlike the deposit callback, this takes an Integer code along with the same callback entity
     * type.
     */
    String withdrawCallback(Integer code, RivoPayCallbackEntity entity) throws Exception;
}
