/*
 * Declares crypto deposit and withdrawal calls for a gateway, where both callbacks are identified
 * by plain strings instead of a callback entity.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawVaultodyPayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawVaultodyPayEntity;

/**
 * vaultody支付
 */
public interface VaultodyPayService {

    String pay(FinanceDepositAddEntity entity) throws Exception;

    /**
     * The deposit callback is keyed only by cryptocurrency and address strings.
     */
    BaseResultDto callback(String cryptocurrency, String address) throws Exception;

    FinanceWithdrawVaultodyPayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception;

    /**
     * Returns nothing, so a failure is visible only as an exception.
     */
    void withdraw(FinanceWithdrawVaultodyPayEntity entity)throws Exception;

    /**
     * The withdrawal callback receives the amount as a String, so any numeric parsing is left to
     * the implementation.
     */
    BaseResultDto withdrawCallback(String address, String amount)throws Exception;
}
