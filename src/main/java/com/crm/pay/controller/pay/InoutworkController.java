/*
 * Exposes the Inoutwork endpoints for starting a deposit and receiving its success and cancel
 * notifications. Both pay routes go through payCall, which validates, builds the deposit entity
 * with the path bank code and the "INOUTWORK_PAY_KEY" key, and returns the service's URL in a
 * PayDto of type 1. The success and cancel callbacks read a JSON body into the same entity type
 * and call the same service.callback. The success route forces bill_status to SUCCESS, while the
 * cancel route keeps the status the caller sent. Pickup redirects and returns a text body, and
 * error only redirects.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.InoutworkCallbackEntity;
import com.crm.pay.service.InoutworkService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Inoutwork
 */
@RestController
@RequestMapping("/inoutwork")
public class InoutworkController extends BasePayCloseFunctionController {

    /**
     * Spring-injected service handling both the pay step and the two callback routes.
     */
    @Autowired
    private InoutworkService service;

    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @PathVariable("bankCode") String bankCode,
            @RequestBody FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request
    ) throws Exception {
        // Route without an activity segment; it passes activity 0 so both overloads reach payCall.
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
            HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Validation runs first; if it throws, nothing is built and the service is not called.
        validated(login, amount, infoEntity);
        // Combines the bank code from the URL path with the fixed "INOUTWORK_PAY_KEY" key for this
        // channel.
        FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "INOUTWORK_PAY_KEY", activity, entity, request);
        String url = service.pay(balanceSaveEntity);
        // The service's string is returned as a URL payload with PayDto type 1.
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback", produces = "text/html;charset=UTF-8")
    public String callback(@RequestBody InoutworkCallbackEntity callbackEntity) throws Exception {
        // Overwrites whatever bill_status the caller sent, so every call to this route reaches the
        // service with status SUCCESS.
        callbackEntity.setBill_status("SUCCESS");
        service.callback(callbackEntity);
        return "success";
    }

    @RequestMapping(value = "/cancel/callback", produces = "text/html;charset=UTF-8")
    public String cancelCallback(@RequestBody InoutworkCallbackEntity callbackEntity) throws Exception {
        // No override here, so the shared service.callback gets the bill_status exactly as it
        // arrived in the body.
        service.callback(callbackEntity);
        return "success";
    }

    /**
     * Mapped without an HTTP method, so any method reaches it, whereas error accepts only GET.
     */
    @RequestMapping(value = "/pickup", produces = "text/html;charset=UTF-8")
    public String pickup(HttpServletResponse response) throws Exception {
        sendRedirect(response);
        return "success";
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

}
