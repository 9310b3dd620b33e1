/*
 * Declares a deposit gateway sharing Otc365CnService's pay signature and response type.
 */
package com.crm.pay.service;

import com.crm.pay.dto.callback.otc365.cn.Otc365CnCallbackResponseDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import java.util.Map;

public interface Otc365CnV2Service {

    String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception;

    /**
     * Takes a plain string map instead of a typed entity, so field conversion is left to the
     * implementation.
     */
    Otc365CnCallbackResponseDto callback(Map<String, String> params) throws Exception;
}
