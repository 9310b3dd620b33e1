/*
 * Declares a deposit gateway whose pay needs an InfoEntity besides the deposit.
 */
package com.crm.pay.service;

import com.crm.pay.dto.callback.otc365.cn.Otc365CnCallbackResponseDto;
import com.crm.pay.entity.callback.Otc365CnCallbackEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface Otc365CnService {

    String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception;

    /**
     * Returns an Otc365CnCallbackResponseDto rather than void. Otc365CnV2Service returns the same
     * type, so replies have one shape across both.
     */
    Otc365CnCallbackResponseDto callback(Otc365CnCallbackEntity callbackEntity) throws Exception;
}
