/*
 * Handles Ibit deposits, withdrawals and several notification routes. Deposit routes carry a
 * bankCode path segment, which payCall passes to the base class when building the deposit record
 * under IBIT_PAY_TYPE; the service then receives both that record and the caller's InfoEntity and
 * returns a serial that goes into the PayDto. Two deposit callbacks differ only in the extra type
 * key passed to the service, and two withdrawal callbacks differ only in the leading number passed
 * to withdrawCallback. Deposit callbacks let exceptions propagate, while withdrawal callbacks turn
 * them into "fail".
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.IbitCallbackEntity;
import com.crm.pay.service.IbitService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawIbitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Ibit
 */
@RestController
@RequestMapping("/ibit")
public class IbitController extends BasePayCloseFunctionController {

    /**
     * Every route in this controller delegates to this injected service.
     */
    @Autowired
    private IbitService service;

    /**
     * 充值
     *
     * @param login     会员ID
     * @param amount    金额
     * @param bankCode  银行编码
     * @param parameter 充值参数
     * @param request   request
     * @return 充值流水
     * @throws Exception Exception
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity parameter, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // With no activity segment, 0 is passed; in both routes bankCode comes from the third path
        // segment.
        return this.payCall(login, amount, bankCode, 0, parameter, infoEntity, request);
    }

    /**
     * 充值
     *
     * @param login      会员ID
     * @param amount     金额
     * @param bankCode   银行编码
     * @param activity   是否活动充值
     * @param parameter  充值参数
     * @param infoEntity InfoEntity
     * @param request    request
     * @return 充值流水
     * @throws Exception Exception
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity parameter, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return this.payCall(login, amount, bankCode, activity, parameter, infoEntity, request);
    }

    /**
     * 充值
     *
     * @param login      会员ID
     * @param amount     金额
     * @param bankCode   银行编码
     * @param activity   是否活动充值
     * @param parameter  充值参数
     * @param infoEntity InfoEntity
     * @param request    request
     * @return 充值流水
     * @throws Exception Exception
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity parameter, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // A throwing check here stops the request before the deposit entity is built or the
        // service is called.
        super.validated(login, amount, infoEntity);
        final FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, bankCode, "IBIT_PAY_TYPE", activity, parameter, request);
        // This service also receives infoEntity, and its result, a serial rather than a URL, is
        // what the PayDto carries.
        final String serial = this.service.pay(financeDepositSaveEntity, infoEntity);
        final PayDto payDto = new PayDto(1, serial);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback", produces = "text/html")
    public String callback(@RequestBody IbitCallbackEntity callback, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Exceptions from the service are not caught, so "success" is returned only when the
        // service completes; a failure reaches the caller as an error.
        this.service.callback(callback);
        return "success";
    }

    @RequestMapping(value = "/hc/callback", produces = "text/html")
    public String hcCallback(@RequestBody IbitCallbackEntity callback, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Identical to /callback except that the IBIT_PAY_TYPE_HC key is passed to the
        // two-argument callback overload.
        this.service.callback(callback, "IBIT_PAY_TYPE_HC");
        return "success";
    }

    /**
     * 计算提现信息
     *
     * @param financeWithdrawInfoEntity FinanceWithdrawInfoEntity
     * @return BaseResultDto<BigDecimal>
     * @throws Exception Exception
     */
    @PostMapping("/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity financeWithdrawInfoEntity) throws Exception {
        // The service's computed result is returned unchanged as the success payload.
        return BaseResultDto.success(this.service.withdrawInfo(financeWithdrawInfoEntity));
    }

    /**
     * 提现请求
     *
     * @param entity FinanceWithdrawIbitEntity
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawIbitEntity entity) throws Exception {
        // Success carries no payload; a service failure propagates as an exception.
        this.service.withdraw(entity);
        return BaseResultDto.success();
    }

    /**
     * callback
     *
     * @param callbackEntity IbitCallbackEntity
     * @return fail
     * @throws Exception Exception
     */
    @RequestMapping(value = "/withdraw/callback", produces = "text/html")
    public String withdrawCallback(@RequestBody IbitCallbackEntity callbackEntity) throws Exception {
        try {
            // The service's string becomes the response text; passing 1 here versus 2 on the agent
            // route is the only difference between the two withdrawal callbacks.
            return this.service.withdrawCallback(1, callbackEntity);
        } catch (Exception e) {
            log.error("request failed", e);
            // Any exception is swallowed and answered with "fail".
            return "fail";
        }
    }

    /**
     * 代理取款回调
     *
     * @param callbackEntity IbitCallbackEntity
     * @return fail
     * @throws Exception Exception
     */
    @RequestMapping(value = "/agent/withdraw/callback", produces = "text/html")
    public String agentWithdrawCallback(@RequestBody IbitCallbackEntity callbackEntity) throws Exception {
        try {
            // Passes 2 instead of 1; body binding and exception handling match the plain
            // withdrawal callback.
            return this.service.withdrawCallback(2, callbackEntity);
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    /**
     * pickup and error both delegate to the inherited redirect.
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        super.sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        super.sendRedirect(response);
    }
}
