/*
 * Exposes deposit, deposit-callback and landing-page endpoints for the S2S channel; it has no
 * withdrawal endpoints. A deposit is validated, built into a deposit entity from the path values
 * and body, and passed to the service, whose URL comes back in a PayDto. The callback binds
 * request parameters rather than a body and answers in plain text.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.S2sPayCallbackEntity;
import com.crm.pay.service.S2sPayService;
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
@RequestMapping("/s2spay")
public class S2sPayController extends BasePayCloseFunctionController {

    @Autowired
    private S2sPayService service;

    /**
     * Deposit without an activity segment; it delegates with activity 0.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request, InfoEntity infoEntity) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    /**
     * Deposit with the activity taken from the last path segment.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity, HttpServletRequest request, InfoEntity infoEntity) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * Same order as the other channels: validation, then building the deposit entity, then the
     * service call that needs it. bankCode is passed through from the path, and "S2S_PAY_KEY" is
     * the fixed key argument.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount,
                                  String bankCode, int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        //验证
        validated(login, amount, infoEntity);

        //保存到数据库
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(
                login, amount,
                bankCode, "S2S_PAY_KEY",
                activity, entity, request
        );

        //调用接口
        String url = service.pay(financeDepositSaveEntity);

        PayDto payDto = new PayDto(1, url);

        // The service's URL is returned as given, with no prefix check.
        return BaseResultDto.success(payDto);
    }

    /******************************************************************
     * 存款回调
     ******************************************************************/
    @RequestMapping(value = "/callback", produces = {"text/html"})
    public String callback(S2sPayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        try {
            // On success, the service's string is returned directly. Any exception falls through
            // the empty catch to the "fail" return below, so the provider gets "fail" rather than
            // an error page.
            return service.callback(callbackEntity);
        } catch (Exception e) {
            log.error("request failed", e);
        }
        return "fail";
    }

    /******************************************************************
     * 跳转页面
     ******************************************************************/
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // Both landing routes only redirect through the inherited sendRedirect.
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
