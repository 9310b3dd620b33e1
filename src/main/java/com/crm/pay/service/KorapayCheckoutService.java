/*
 * Declares a checkout-style deposit gateway with separate steps for starting payment, checking a
 * notification and applying it. validate works on raw strings, while callback receives an already
 * mapped entity.
 */
package com.crm.pay.service;

import com.crm.pay.entity.callback.korapay.checkout.KoraCheckoutCallbackEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface KorapayCheckoutService {

    String pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * Takes the hash and the raw JSON text, so the check can use the body exactly as received. The
     * result is a boolean.
     */
    boolean validate(String kpHash, String jsonData) throws Exception;

    void callback(KoraCheckoutCallbackEntity callbackEntity) throws Exception;

    /**
     * A second entry point keyed only by a reference string.
     */
    void callbackSerial(String ref) throws Exception;
}
