/*
 * Handles EX_PAY deposits, where each pay request carries a bank code in its path. The request is
 * validated and turned into a deposit entity by the inherited seven-argument builder. The entity
 * is passed to ExPayService, whose returned string goes back inside a PayDto. The callback
 * endpoint binds the provider's fields from request parameters and lets the service produce the
 * reply. No state is held apart from the injected service.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.dto.callback.ex.ExPayCallbackResultDto;
import com.crm.pay.entity.callback.ExPayCallbackEntity;
import com.crm.pay.service.ExPayService;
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
@RequestMapping("/ex")
public class ExPayController extends BasePayCloseFunctionController {

    @Autowired
    private ExPayService service;

    /**
     * bankCode is forwarded unchanged to the builder alongside the EX_PAY key. No check of its
     * value happens in this controller.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {

        // With no activity segment this route uses activity 0; otherwise it matches the
        // four-segment route.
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
     * This is the shared body of both pay routes. Validation must run before the entity is built
     * and sent to the service, so a rejected caller never reaches ExPayService.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {

        validated(login, amount, infoEntity);

        final FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "EX_PAY", activity, entity, request);

        // The service returns the string that goes back to the client. Nothing catches its
        // exceptions here.
        final String url = service.pay(financeDepositSaveEntity);

        // The first argument 1 is paired with the service's string, as in the other controllers in
        // this package that return a service string.
        final PayDto payDto = new PayDto(1, url);

        return BaseResultDto.success(payDto);
    }

    @RequestMapping("/callback")
    public ExPayCallbackResultDto callback(ExPayCallbackEntity callbackEntity,
                                           HttpServletResponse response) throws Exception {

        return service.callback(callbackEntity);
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // pickup and error run the same redirect, and both accept only GET.
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
