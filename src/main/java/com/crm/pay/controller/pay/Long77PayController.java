/*
 * Starts Long77 deposits and receives their payment notices. Pay requests are validated and built
 * into a deposit record with the builder overload that takes a single type key,
 * "LONG77_VA_PAY_KEY". Long77PayService receives the record, and the URL it returns reaches the
 * client under code 1. The callback reads a JSON body and answers with plain text "success" or
 * "fail", while pickup and error only redirect the browser.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.Long77CallbackEntity;
import com.crm.pay.service.Long77PayService;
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
@RequestMapping("/long77")
public class Long77PayController extends BasePayCloseFunctionController {

    @Autowired
    private Long77PayService service;

    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    /**
     * Same as the shorter form, except the activity comes from the path instead of being 0.
     */
    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {

        // validated runs before the record is built; if it throws, the service is never called.
        validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, "LONG77_VA_PAY_KEY", activity, entity, request);

        String url = service.pay(financeDepositSaveEntity);

        // Code 1 hands the client a URL to open, here the one the service returned.
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * A notice whose payment field is null is answered "fail" and never reaches the service.
     * Otherwise the service runs first, and any exception it throws replaces the "success" answer.
     */
    @RequestMapping(value = "/callback", produces = {"text/html;charset=UTF-8"})
    public String callback(@RequestBody Long77CallbackEntity callbackEntity, HttpServletResponse response) throws Exception {

        if (callbackEntity.getPayment() == null) {
            return "fail";
        }

        service.callback(callbackEntity);
        return "success";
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
