/*
 * Starts PayPaga deposits and receives their callbacks. Both pay routes hand the caller's bankCode
 * and the fixed pay type PAYPAGA_PAY_TYPE to payCall. payCall validates, builds the deposit
 * entity, and wraps the string from PayPagaService in a success result. The callback passes the
 * bound entity straight to the service and writes no body of its own.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.PayPagaCallbackEntity;
import com.crm.pay.service.PayPagaService;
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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/paypaga")
public class PayPagaController extends BasePayCloseFunctionController {
    @Autowired
    private PayPagaService service;

    /**
     * bankCode comes from the URL, and this overload sets activity to 0.
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payIdrIbP2p(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode,
                                     @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "PAYPAGA_PAY_TYPE", 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payIdrIbP2p(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode,
                                     @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity entity,
                                     InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "PAYPAGA_PAY_TYPE", activity, entity, infoEntity, request);
    }

    /**
     * The pay type is a parameter here, but both callers pass the same constant. validated runs
     * first, so a thrown validation error stops the deposit before the entity is built or the
     * service is called.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, String payType, int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        this.validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, payType, activity,
                entity, request);

        String result = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, result);
        return BaseResultDto.success(payDto);
    }

    /**
     * The method returns void, so a completed call sends no body. Any exception from the service
     * propagates out of the handler.
     */
    @RequestMapping(value = "/callback")
    @ResponseBody
    public void callback(@RequestBody PayPagaCallbackEntity callbackEntity) throws Exception {
        service.callback(callbackEntity);
    }

    @RequestMapping(value = "/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }

    @RequestMapping(value = "/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }
}
