/*
 * Declares a gateway's calls for customer deposits, merchant deposits and withdrawals. pay starts
 * a deposit and callback handles the gateway's reply. withdrawInfo returns a withdrawal DTO and
 * withdraw submits a withdrawal entity.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.UGatePayCallbackEntity;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawUGatePayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawUGateEntity;

/**
 * u支付
 */
public interface UGatePayService {


    String pay(FinanceDepositAddEntity entity)throws Exception;


    /**
     * This overload of pay is chosen at compile time by argument type, so a merchant deposit
     * entity comes here rather than to the customer deposit version.
     */
    String pay(FinanceMerchantDepositAddEntity entity)throws Exception;


    /**
     * Receives the callback body together with a separate token string, which no other method here
     * takes.
     */
    String callback(UGatePayCallbackEntity topUpCallback, String token)throws Exception;


    FinanceWithdrawUGatePayDto withdrawInfo(FinanceWithdrawInfoEntity entity)throws Exception;


    String withdraw(FinanceWithdrawUGateEntity entity)throws Exception;

}
