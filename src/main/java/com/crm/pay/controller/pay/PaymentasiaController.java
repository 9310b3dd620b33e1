/*
 * Handles paymentasia deposits under /paymentasia. Both pay routes lead into payCall, which first
 * runs the inherited validation. It then builds a deposit record tagged PAYMENTASIA_PAY_KEY and
 * passes that record, with the caller's InfoEntity, to PaymentasiaService. The serial the service
 * returns goes back to the client inside a PayDto. The callback route hands its bound entity to
 * the same service, and pickup and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.PaymentasiaCallbackEntity;
import com.crm.pay.service.PaymentasiaService;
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

/**
 * paymentasia 支付相关
 *
 **/
@RestController
@RequestMapping(value = "/paymentasia")
public class PaymentasiaController extends BasePayCloseFunctionController {

    /**
     * This is the controller's only field, so concurrent requests can share state only through
     * this service.
     */
    @Autowired
    private PaymentasiaService service;

    /**
     * This route has no activity segment, so payCall treats the request as activity 0 and builds
     * the same kind of record as the longer route.
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(
            @PathVariable(value = "login") Long login,
            @PathVariable(value = "amount") BigDecimal amount,
            @PathVariable(value = "bankCode") String bankCode,
            @RequestBody FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request) throws Exception {
        return this.payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    /**
     * Spring binds path variables by name, so activity being listed before bankCode here does not
     * change which URL segment fills which parameter.
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable(value = "login") Long login,
                             @PathVariable(value = "amount") BigDecimal amount,
                             @PathVariable(value = "activity") int activity,
                             @PathVariable(value = "bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request
    ) throws Exception {
        return this.payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    private BaseResultDto payCall(
            Long login,
            BigDecimal amount,
            String bankCode,
            int activity,
            FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request) throws Exception {
        // Validation runs before the record is built, so any exception it throws ends the request
        // before the service is reached.
        this.validated(login, amount, infoEntity);
        // The caller's bankCode is passed with the fixed key; the other controllers call this
        // inherited builder with their own keys, and some of them pass no bank code.
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login,
                amount, bankCode, "PAYMENTASIA_PAY_KEY", activity, entity, request);
        String serial = service.pay(financeDepositSaveEntity, infoEntity);
        // The service result is a serial, not a URL, and it is wrapped with 2 as the first PayDto
        // argument; the URL-returning controllers pass 1.
        PayDto payDto = new PayDto(2, serial);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback")
    public void callback(PaymentasiaCallbackEntity callback,
                         HttpServletResponse response) throws Exception {
        service.callback(callback);
    }

    /**
     * 存款状态页面
     */
    @RequestMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // Pickup and error both make the same inherited redirect call, so they respond the same
        // way.
        this.sendRedirect(response);
    }

    /**
     * 存款状态页面
     */
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

}
