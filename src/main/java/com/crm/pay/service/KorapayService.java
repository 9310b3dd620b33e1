/*
 * Declares a card deposit flow in which pay and each follow-up step return a KorapayDto. The
 * follow-up steps are pin, otp, avs and phone, so the caller receives a fresh reply after every
 * entity it submits. Notifications arrive in two forms: callback with a hash and raw JSON text,
 * and callbackSerial with only an order code.
 */
package com.crm.pay.service;

import com.crm.pay.dto.korapay.KorapayDto;
import com.crm.pay.entity.korapay.KorapayAvsEntity;
import com.crm.pay.entity.korapay.KorapayOtpEntity;
import com.crm.pay.entity.korapay.KorapayPhoneEntity;
import com.crm.pay.entity.korapay.KorapayPinEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;

public interface KorapayService {

    KorapayDto pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * Gets no mapped entity, only the hash and unparsed JSON string, and returns nothing.
     */
    void callback(String kpHash, String jsonData) throws Exception;

    void callbackSerial(String orderCode) throws Exception;

    /**
     * pin, otp, avs and phone share one shape: one typed entity in, a KorapayDto out.
     */
    KorapayDto pin(KorapayPinEntity pinEntity) throws Exception;

    KorapayDto otp(KorapayOtpEntity otpEntity) throws Exception;

    KorapayDto avs(KorapayAvsEntity avsEntity) throws Exception;

    KorapayDto phone(KorapayPhoneEntity phoneEntity) throws Exception;
}
