/*
 * Handles Huanyu deposits, withdrawals and their notifications. The two pay routes share payCall,
 * which validates through the base class, builds a deposit record with HUANYU_PAY_KEY passed for
 * both key arguments, and returns the service's URL inside a PayDto. The withdraw info and
 * withdraw routes forward a JSON body straight to HuanyuPayService. One callback route serves both
 * deposits and withdrawals by branching on order_type, while a second takes withdrawal
 * notifications as a JSON body; both turn any exception into the text "fail".
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.HuanyuPayCallbackEntity;
import com.crm.pay.service.HuanyuPayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawHuanyuEntity;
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
 * Huanyu
 */
@RestController
@RequestMapping(value = "/huanyu")
public class HuanyuPayController extends BasePayCloseFunctionController {

    /**
     * service
     */
    @Autowired
    private HuanyuPayService service;

    /**
     * 充值
     *
     * @param login      会员ID
     * @param amount     金额
     * @param parameter  充值参数
     * @param request    request
     * @param infoEntity InfoEntity
     * @return 充值流水
     * @throws Exception Exception
     */
    @RequestMapping(value = "/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @RequestBody FinanceDepositParameterEntity parameter, HttpServletRequest request, InfoEntity infoEntity) throws Exception {
        // With no activity segment, 0 is passed as the activity value.
        return this.payCall(login, amount, 0, parameter, infoEntity, request);
    }

    /**
     * 充值
     *
     * @param login      会员ID
     * @param amount     金额
     * @param activity   是否活动充值
     * @param parameter  充值参数
     * @param request    request
     * @param infoEntity InfoEntity
     * @return 充值流水
     * @throws Exception Exception
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity parameter, HttpServletRequest request, InfoEntity infoEntity) throws Exception {
        return this.payCall(login, amount, activity, parameter, infoEntity, request);
    }

    /**
     * 充值
     *
     * @param login      会员ID
     * @param amount     金额
     * @param activity   是否活动充值
     * @param parameter  充值参数
     * @param infoEntity InfoEntity
     * @param request    request
     * @return 充值流水
     * @throws Exception Exception
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity parameter, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // If this inherited check throws, the request ends here, before any deposit entity is
        // built or the service is called.
        super.validated(login, amount, infoEntity);
        // The same key string fills both key parameters of the seven-argument base overload.
        final FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, "HUANYU_PAY_KEY", "HUANYU_PAY_KEY", activity, parameter, request);
        final String url = this.service.pay(financeDepositSaveEntity);
        final PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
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
     * @param entity FinanceWithdrawHuanyuEntity
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawHuanyuEntity entity) throws Exception {
        // Success carries no payload; a failure inside the service propagates as an exception
        // instead of becoming a failure result.
        this.service.withdraw(entity);
        return BaseResultDto.success();
    }

    /**
     * callback
     *
     * @param callbackEntity HuanyuPayCallbackEntity
     * @return fail
     * @throws Exception Exception
     */
    @RequestMapping(value = "/callback", produces = "text/html")
    public String callback(HuanyuPayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        try {
            // callbackEntity has no @RequestBody, so Spring binds it from request parameters. An
            // order_type of 1 routes to the deposit callback; every other value is treated as a
            // withdrawal notification with 1 as the first argument, and the service's returned
            // string becomes the response text.
            if (1 == callbackEntity.getOrder_type()) {
                return this.service.callback(callbackEntity);
            }
            return this.service.withdrawCallback(1, callbackEntity);
        } catch (Exception e) {
            log.error("request failed", e);
            // Any exception from either branch, including one raised while reading order_type, is
            // swallowed and answered with "fail", so it never reaches the caller as an HTTP error.
            return "fail";
        }
    }

    /**
     * 取款回调
     *
     * @param entity HuanyuPayCallbackEntity
     * @return fail
     * @throws Exception Exception
     */
    @RequestMapping(value = "/withdraw/callback")
    public String withdrawCallback(@RequestBody HuanyuPayCallbackEntity entity) throws Exception {
        try {
            // Here the entity is read from a JSON body rather than from form parameters, but it
            // reaches the same withdrawCallback, with 1 as the first argument, as the non-deposit
            // branch of callback.
            return this.service.withdrawCallback(1, entity);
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
