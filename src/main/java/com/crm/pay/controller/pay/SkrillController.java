/*
 * Handles skrill deposits under /skrill. Both pay routes lead into payCall. It validates the
 * request, builds a deposit record with the caller's bank code and the SKRILL_PAY key, and returns
 * the service's URL in a PayDto. The callback binds a SkrillCallbackEntity from request
 * parameters, passes it to SkrillService, and then redirects. Pickup and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.SkrillCallbackEntity;
import com.crm.pay.service.SkrillService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * skrill 支付相关
 *
 **/
@RestController
@RequestMapping(value = "/skrill")
public class SkrillController extends BasePayCloseFunctionController {

    private static final Logger log = LoggerFactory.getLogger(SkrillController.class);

    /**
     * This is the only service field, shared by the pay and callback flows.
     */
    @Autowired
    private SkrillService service;

    /**
     * The route without an activity segment passes 0 to payCall, so it builds the same record as
     * the longer route with activity 0.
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
     * Path variables are bound by name, so parameter order here does not matter. A non-numeric
     * activity segment fails int binding before this method runs.
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable(value = "login") Long login,
                             @PathVariable(value = "amount") BigDecimal amount,
                             @PathVariable(value = "bankCode") String bankCode,
                             @PathVariable(value = "activity") int activity,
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
        // Validation runs first, so an exception from it leaves no deposit record and no service
        // call.
        this.validated(login, amount, infoEntity);
        // The caller's bankCode goes into the record with the fixed key SKRILL_PAY.
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login,
                amount, bankCode, "SKRILL_PAY", activity, entity, request);
        // The InfoEntity is passed to the service along with the record, as in the Paymentasia and
        // retailer flows.
        String url = service.pay(financeDepositSaveEntity, infoEntity);
        // The URL is wrapped with 1 as the first PayDto argument.
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback")
    public void callback(SkrillCallbackEntity callback,
                         HttpServletResponse response) throws Exception {
        service.callback(callback);
        // The redirect follows the service call, so it happens only when the service returns
        // without throwing.
        this.sendRedirect(response);
    }

    /**
     * 存款状态页面
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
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
