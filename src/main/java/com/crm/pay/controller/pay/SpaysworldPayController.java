/*
 * Handles spaysworld deposits under /spaysworld. Both pay routes lead into payCall. It validates
 * the request, builds a deposit record keyed SPAYSWAORLD_PAY_KEY with no bank code, and returns
 * the service's serial in a PayDto. The callback collects every request parameter into a map for
 * SpaysworldPayService and replies with the plain text SUCCESS. Pickup and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.SpaysworldPayService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * spaysworld 支付相关
 *
 **/
@RestController
@RequestMapping(value = "/spaysworld")
public class SpaysworldPayController extends BasePayCloseFunctionController {

    /**
     * This is the only field; it is shared by the pay and callback flows.
     */
    @Autowired
    private SpaysworldPayService service;

    @RequestMapping(value = "/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable(value = "login") Long login,
                             @PathVariable(value = "amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request
    ) throws Exception{
        // The route without an activity segment passes 0, so both routes build records the same
        // way.
        return this.payCall(login, amount, 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable(value = "login") Long login,
                             @PathVariable(value = "amount") BigDecimal amount,
                             @PathVariable(value = "activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request
    ) throws Exception{
        return this.payCall(login, amount, activity, entity, infoEntity, request);
    }

    private BaseResultDto payCall(
            Long login,
            BigDecimal amount,
            int activity,
            FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request) throws Exception{
        // An exception from validation stops the request before the record is built or the service
        // is called.
        this.validated(login, amount, infoEntity);
        // The key string is passed exactly as written; no bank code is passed for this channel.
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login,
                amount, "SPAYSWAORLD_PAY_KEY", activity, entity, request);
        String serial = service.pay(financeDepositSaveEntity);
        // As in the Paymentasia flow, the result is a serial and is wrapped with 2 as the first
        // PayDto argument, not 1 with a URL.
        PayDto payDto = new PayDto(2, serial);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback", produces = {"text/html"})
    @ResponseBody
    public String callback(@RequestParam Map<String, String> callbackEntity, HttpServletRequest request, HttpServletResponse response) throws Exception {
        service.callback(callbackEntity);
        // SUCCESS is returned in upper case, unlike the lower-case success in the Safe callback.
        // It is sent only when the service call does not throw.
        return "SUCCESS";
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
