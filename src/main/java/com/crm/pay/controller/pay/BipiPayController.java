/*
 * Starts a deposit through the Bipi channel and handles the traffic that comes back from it. Both
 * pay mappings lead into payCall, which checks the login and amount, builds a deposit record with
 * the inherited builder, asks BipiPayService for a URL and returns that URL in a PayDto. The
 * callback passes the bound entity to the service and then redirects, while pickup and error only
 * redirect. The injected service is the only state the handlers share.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.BipiCallbackEntity;
import com.crm.pay.service.BipiPayService;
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
 * bipi
 *
 */
@RestController
@RequestMapping("/bipi")
public class BipiPayController extends BasePayCloseFunctionController {

    /**
     * One shared Spring bean serves every request, so it carries both the pay and the callback
     * work for this channel.
     */
    @Autowired
    private BipiPayService service;

    /**
     * This path has no activity segment, so it passes activity 0; for example, /bipi/pay/1001/50
     * behaves the same as /bipi/pay/1001/50/0.
     */
    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * Validation runs first, so the deposit record is built and the service is called only if
     * validated returns normally. Any exception from the service propagates out instead of
     * producing a result.
     */
    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);
        // The same key string fills both the third and fourth arguments, because this channel's
        // URL carries no bank code to put in the third slot.
        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, "BIPI_PAY_TYPE_KEY", "BIPI_PAY_TYPE_KEY", activity, entity, request);
        String url = this.service.pay(financeDepositSaveEntity);

        // The URL from the service goes into a PayDto with a fixed first argument of 1, and
        // success wraps it as the reply.
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping("/callback")
    public void callback(BipiCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        this.service.callback(callbackEntity);

        sendRedirect(response);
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
