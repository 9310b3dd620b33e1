/*
 * Runs deposits for the Brightcart channel, where the client picks a bank code in the URL. Both
 * pay mappings lead into payCall, which validates the request, builds a deposit record from the
 * bank code and BRIGHTCART_PAY_KEY, and returns the URL from BrightcartService in a PayDto. The
 * callback screens each notification before the service sees it. Only pickup and error send a
 * redirect, and the callback leaves the response untouched. Pay calls and callbacks share only the
 * injected service bean.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.brightcart.BrightcartCallbackEntity;
import com.crm.pay.service.BrightcartService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Brightcart
 */
@RestController
@RequestMapping("/brightcart")
public class BrightcartController extends BasePayCloseFunctionController {

    private static final Logger log = Logger.getLogger(BrightcartController.class);

    @Autowired
    private BrightcartService service;

    /**
     * The bank code segment is required here, and when the activity segment is absent, activity 0
     * is passed. For example, /brightcart/pay/1001/50/ABC gives activity 0 with bank code ABC.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * Validation comes before anything is built, so a request that fails it never reaches the
     * service.
     */
    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  String bankCode,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);
        // The bank code taken from the URL goes into the third argument, where the key-only
        // channels repeat their key. This is how the chosen bank reaches the deposit record.
        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, bankCode, "BRIGHTCART_PAY_KEY", activity, entity, request);
        String url = this.service.pay(financeDepositSaveEntity);

        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping("/callback")
    public void callback(BrightcartCallbackEntity callbackEntity, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A null entity, or an id that is null or empty, is rejected with the "system_error"
        // ServiceException. The service therefore never sees a notification without an id.
        if (callbackEntity == null || Strings.isNullOrEmpty(callbackEntity.getId()))
            throw ServiceException.exception("system_error");

        // Only type "sale" continues. Any other type, including null (comparing from the literal
        // avoids a NullPointerException), returns quietly with no body and no redirect. For
        // example, type "refund" is dropped here and is not passed to the service.
        if (!"sale".equals(callbackEntity.getType())) {
            return;
        }

        // Nothing is written to the response after the service returns, so the caller gets an
        // empty reply unless the service throws.
        this.service.callback(callbackEntity);
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
