/*
 * Starts PayOk deposits in two variants, THB and IDR, and takes their callbacks. Each variant has
 * a route with and one without an activity segment. These routes pass the fixed pay type
 * PAYOK_PAY_TYPE_THB or PAYOK_PAY_TYPE_IDR into payCall, which validates, builds the deposit
 * entity and returns the URL from PayOkService. Each variant also has its own callback route. That
 * route parses the raw body with fastjson, adds the sign header, and hands the entity, the raw
 * text and the matching pay type to the service.
 */
package com.crm.pay.controller.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.PayOkCallbackEntity;
import com.crm.pay.service.PayOkService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pay/ok")
public class PayOkController extends BasePayCloseFunctionController {

    @Autowired
    private PayOkService service;

    /**
     * These routes have no {bankCode} segment, and this overload sets activity to 0.
     */
    @RequestMapping(value = "/thb/pay/{login}/{amount}")
    public BaseResultDto thbPay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                                @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, "PAYOK_PAY_TYPE_THB", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/thb/pay/{login}/{amount}/{activity}")
    public BaseResultDto thbPay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                                @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity entity,
                                InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, "PAYOK_PAY_TYPE_THB", activity, entity, infoEntity, request);
    }

    @RequestMapping(value = "/idr/pay/{login}/{amount}")
    public BaseResultDto idrPay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                                @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, "PAYOK_PAY_TYPE_IDR", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/idr/pay/{login}/{amount}/{activity}")
    public BaseResultDto idrPay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                                @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity entity,
                                InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, "PAYOK_PAY_TYPE_IDR", activity, entity, infoEntity, request);
    }

    /**
     * payType fills both the bank-code and pay-type positions of getFinanceDepositSaveEntity. For
     * example, a THB request builds its entity with PAYOK_PAY_TYPE_THB in both slots. Validation
     * comes first, and if it throws, nothing is built.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String payType, int activity, FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        this.validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, payType, payType, activity,
                entity, request);

        String url = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * The body is taken as a raw String instead of being bound, so the exact text received can be
     * given to the service next to the parsed entity. A missing sign header leaves sign null. A
     * body that fastjson cannot parse throws before the service is reached.
     */
    @RequestMapping(value = "/thb/callback", produces = "text/html")
    public String thbCallback(@RequestBody String data, HttpServletRequest request) throws Exception {
        PayOkCallbackEntity callbackEntity = JSON.parseObject(data, PayOkCallbackEntity.class);
        callbackEntity.setSign(request.getHeader("sign"));
        // The pay type must match the route. The service receives the THB constant only from this
        // path and the IDR constant only from the idr callback.
        service.callback(callbackEntity, data, "PAYOK_PAY_TYPE_THB");
        // SUCCESS is returned only when service.callback completes without throwing.
        return "SUCCESS";
    }

    @RequestMapping(value = "/idr/callback", produces = "text/html")
    public String idrCallback(@RequestBody String data, HttpServletRequest request) throws Exception {
        PayOkCallbackEntity callbackEntity = JSON.parseObject(data, PayOkCallbackEntity.class);
        callbackEntity.setSign(request.getHeader("sign"));
        // Mirrors the THB callback line for line; only the pay-type constant differs.
        service.callback(callbackEntity, data, "PAYOK_PAY_TYPE_IDR");
        return "SUCCESS";
    }


    @GetMapping(value = "/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }

    @GetMapping(value = "/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }
}
