/*
 * Declares a deposit gateway integration. pay returns a String, and callback consumes the typed
 * notification and returns a map of string keys to objects.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.ExlinkDigitalPayCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import java.util.Map;

public interface ExlinkDigitalPayService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    Map<String, Object> callback(ExlinkDigitalPayCallbackEntity callbackEntity) throws Exception;

}
