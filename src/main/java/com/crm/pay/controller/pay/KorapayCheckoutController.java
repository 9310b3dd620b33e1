/*
 * Exposes the Korapay Checkout endpoints for starting a deposit and closing it by serial. Both pay
 * routes share payCall, which validates, builds the deposit entity with the path bank code and the
 * "KORAPAY_CHECKOUT_PAY" key, and returns the service's URL in a PayDto of type 1. Two routes,
 * pickupSerial and callbackSerial, take a serial from the path and call the same
 * service.callbackSerial with it, then redirect. The callback body is only logged. Every route
 * uses @RequestMapping without a method, so any HTTP method reaches it.
 */
package com.crm.pay.controller.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.korapay.checkout.KoraCheckoutCallbackEntity;
import com.crm.pay.service.KorapayCheckoutService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Korapay Checkout
 */
@RestController
@RequestMapping("/korapay/checkout")
public class KorapayCheckoutController extends BasePayCloseFunctionController {

    /**
     * Log4j logger used only to trace the two serial-based routes.
     */
    private static final Logger log = Logger.getLogger(KorapayCheckoutController.class);

    /**
     * Spring-injected service used by payCall and both serial routes.
     */
    @Autowired
    private KorapayCheckoutService service;

    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @PathVariable("bankCode") String bankCode,
            @RequestBody FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request) throws Exception {
        // Route without an activity segment; it passes activity 0 along with the path bank code.
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @PathVariable("bankCode") String bankCode,
            @PathVariable("activity") int activity,
            @RequestBody FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }


    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Runs before the entity is built, so a thrown validation error means no deposit record is
        // prepared and the service is not called.
        validated(login, amount, infoEntity);

        // Combines the bank code from the path with the fixed "KORAPAY_CHECKOUT_PAY" key.
        FinanceDepositAddEntity financeDepositSaveEntity =
                getFinanceDepositSaveEntity(login, amount, bankCode, "KORAPAY_CHECKOUT_PAY", activity, entity, request);
        String url = service.pay(financeDepositSaveEntity);
        // The service's string is returned as a URL payload with PayDto type 1.
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }


    /**
     * This pickup has no serial and makes no service call; it only redirects.
     */
    @RequestMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        sendRedirect(response);
    }

    @RequestMapping("/pickup/{serial}")
    public void pickupSerial(@PathVariable("serial") String serial, HttpServletResponse response) throws Exception, PayValidatedException {
        log.info("pickupSerial");
        // Same call as the callback route, so a pickup carrying a serial and a provider callback
        // both reach callbackSerial with only the path serial as input.
        service.callbackSerial(serial);
        sendRedirect(response);
    }

    @RequestMapping("/callback/{serial}")
    public void callbackSerial(@PathVariable("serial") String serial, @RequestBody KoraCheckoutCallbackEntity callbackEntity, HttpServletResponse response) throws Exception, PayValidatedException {
        // The body is serialized with fastjson just for this log line; nothing from it is passed
        // on.
        log.info("callbackSerial:" + JSON.toJSONString(callbackEntity));

        // Only the path serial reaches the service, so the fields of the posted body have no
        // effect here beyond the log.
        service.callbackSerial(serial);
        // The redirect is sent only after callbackSerial returns; if it throws, no redirect is
        // written.
        sendRedirect(response);
    }


    @RequestMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        // The error route does no processing and only sends the inherited redirect.
        sendRedirect(response);
    }

}
