/*
 * Starts deposits through Otc365CnService and answers its callbacks. Each pay route carries the
 * caller's bankCode into payCall, which validates, builds a deposit entity tagged
 * OTC_365_CN_PAY_KEY, and returns the service's URL as a success result. The callback binds a JSON
 * body to Otc365CnCallbackEntity and returns whatever response DTO the service produces. Pickup
 * and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.dto.callback.otc365.cn.Otc365CnCallbackResponseDto;
import com.crm.pay.entity.callback.Otc365CnCallbackEntity;
import com.crm.pay.service.Otc365CnService;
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
@RequestMapping(value = "/otc/365/cn")
public class Otc365CnController extends BasePayCloseFunctionController {

    @Autowired
    private Otc365CnService service;

    /**
     * When the {activity} segment is missing, the deposit gets activity 0.
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * Validation comes before entity construction and before the service call. An exception from
     * validated stops the deposit before anything is built.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        this.validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "OTC_365_CN_PAY_KEY",
                activity, entity, request);

        // The service receives both the deposit entity and infoEntity, and the string it returns
        // is placed in PayDto unchanged.
        String url = service.pay(financeDepositSaveEntity, infoEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * Unlike the Neteller and Nganluong callbacks, this one performs no redirect. The service's
     * Otc365CnCallbackResponseDto is serialised as the response body, so its content is exactly
     * what the caller gets back.
     */
    @RequestMapping(value = "/callback")
    public Otc365CnCallbackResponseDto callback(@RequestBody Otc365CnCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        return service.callback(callbackEntity);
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
