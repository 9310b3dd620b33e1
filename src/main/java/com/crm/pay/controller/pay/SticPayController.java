/*
 * Exposes the STIC_PAY deposit flow over HTTP. Both pay routes differ only in whether an activity
 * value comes from the path, and both funnel into payCall. payCall validates the request through
 * the inherited validated, builds a deposit record with the STIC_PAY key, hands it to
 * SticPayService, and returns the service's serial wrapped in a PayDto. The gateway's notification
 * arrives as a JSON string in the callback value, and getCallbackEntity parses it twice, once for
 * the envelope and once for its nested parameters string, before the service sees it. The pickup
 * and error routes end by redirecting the browser through the inherited sendRedirect.
 */
package com.crm.pay.controller.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.SticPayCallbackEntity;
import com.crm.pay.entity.callback.SticPayParametersCallbackEntity;
import com.crm.pay.service.SticPayService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.google.common.base.Strings;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/stic")
public class SticPayController extends BasePayCloseFunctionController {

    @Autowired
    private SticPayService service;

    /**
     * Route without an activity segment, so payCall receives activity 0.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request)throws Exception {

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
     * Shared body of both pay routes. validated runs first, so a rejected login, amount or
     * customer raises before any deposit record is built or the service is called. The returned
     * serial is wrapped with type 2, the same type Va5PayController uses for its serial, whereas
     * UenjoyController and UniotcController use 1 for the URL their services return.
     */
    private BaseResultDto payCall(Long login,
                             BigDecimal amount,
                             String bankCode,
                             int activity,
                             FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity =
                getFinanceDepositSaveEntity(login, amount, bankCode, "STIC_PAY", activity, entity, request);

        String serial = service.pay(financeDepositSaveEntity);

        PayDto payDto = new PayDto(2, serial);

        return BaseResultDto.success(payDto);
    }

    /**
     * Receives the gateway notification as a single request value named callback and answers with
     * a plain text body.
     */
    @RequestMapping(value = "/callback", produces = {MediaType.TEXT_HTML_VALUE})
    public String callback(String callback,
                         HttpServletResponse response)throws Exception {

        String result;
        // An absent or empty payload is answered with FAIL and is never parsed.
        if(Strings.isNullOrEmpty(callback)){
            result = "FAIL";
        } else {
            SticPayCallbackEntity callbackEntity = getCallbackEntity(callback);

            // The service is called only when the code is exactly 0 and the message is exactly
            // Success, compared case sensitively, so a code of 1 or a message of success skips it.
            // The null check comes first because getCode may return null, which would otherwise
            // throw on equals.
            if (callbackEntity.getCode() != null && callbackEntity.getCode().equals(0) && "Success".equals(callbackEntity.getMessage())){
                service.callback(callbackEntity);
            }

            // OK is returned for every non-empty payload that parses, whether or not the service
            // was called; a parse failure throws before this point.
            result = "OK";
        }

        return result;
    }

    /**
     * Browser return route. A non-empty callback value is parsed and may be passed to the service
     * before the redirect, while an empty one goes straight to the redirect.
     */
    @GetMapping("/pickup")
    public void pickup(String callback,
                       HttpServletResponse response)throws Exception, PayValidatedException {

        if (!Strings.isNullOrEmpty(callback)){

            SticPayCallbackEntity callbackEntity = getCallbackEntity(callback);

            if (callbackEntity.getCode() != null && !callbackEntity.getCode().equals(0) && !"Success".equals(callbackEntity.getMessage())){
                service.callback(callbackEntity);
            }
        }

        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response)throws Exception {
        sendRedirect(response);
    }

    /**
     * Two-stage parse with fastjson. The envelope's parameters field is itself a JSON string, so
     * it is parsed separately into SticPayParametersCallbackEntity and attached back onto the
     * envelope, which lets the service read both from one object.
     */
    private SticPayCallbackEntity getCallbackEntity(String callback){
        SticPayCallbackEntity callbackEntity = JSON.parseObject(callback, SticPayCallbackEntity.class);

        SticPayParametersCallbackEntity sticPayParametersCallbackEntity = JSON.parseObject(callbackEntity.getParameters(),
                SticPayParametersCallbackEntity.class);

        callbackEntity.setPayParametersCallbackEntity(sticPayParametersCallbackEntity);

        return callbackEntity;
    }
}
