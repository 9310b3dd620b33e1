/*
 * Declares card payment calls for deposits, withdrawals and an email code step. Deposit requests
 * enter through save, while the card-specific deposit entity has both a validated check and pay.
 * Callbacks return BaseResultDto rather than String.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawUcardpayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositUcardEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawUcardpayEntity;
import com.crm.rely.backend.core.entity.ucard.CardSendEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.UcardPayCallbackEntity;
import com.crm.rely.backend.exception.ServiceException;

/**
 * ucard支付接口
 */
public interface UcardPayService {


    String save(FinanceDepositAddEntity entity) throws Exception;

    BaseResultDto callback(UcardPayCallbackEntity callback) throws Exception;


    /**
     * Returns nothing, so a failed check can only be reported by throwing ServiceException.
     */
    void validated(FinanceDepositUcardEntity entity) throws ServiceException;


    BaseResultDto pay(FinanceDepositUcardEntity entity) throws Exception;

    FinanceWithdrawUcardpayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception;


    String withdraw(FinanceWithdrawUcardpayEntity entity) throws Exception;

    /**
     * Takes an Integer code alongside the callback entity, unlike the deposit callback.
     */
    BaseResultDto withdrawCallback(Integer code, UcardPayCallbackEntity entity) throws Exception;


    /**
     * Also void, so any failure to send can surface only as ServiceException.
     */
    void sendEmailCode(CardSendEmailCodeEntity entity) throws ServiceException;

}
