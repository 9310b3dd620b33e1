/*
 * Declares a deposit gateway integration. pay returns a String, and callback takes its typed
 * notification entity and returns a string-keyed map of objects.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.ExlinkPayCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

import java.util.Map;

public interface ExlinkPayService {

    /**
     * 支付
     */
    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * 回调
     */
    Map<String, Object> callback(ExlinkPayCallbackEntity exlinkPayCallbackEntity) throws Exception;

}
