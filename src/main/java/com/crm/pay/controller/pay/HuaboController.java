/*
 * Starts Huabo deposits and takes Huabo's payment notifications over HTTP. Both pay routes lead
 * into payCall, which runs the inherited validation, builds a deposit record under the
 * HUABO_PAY_TYPE key, asks HuaboService for a URL and wraps that URL in a PayDto. The callback
 * route copies eleven named request parameters into a HuaboCallbackEntity and hands it to the
 * service, answering "success" only when the service returns without throwing. The pickup and
 * error routes both just delegate to the inherited redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.HuaboCallbackEntity;
import com.crm.pay.service.HuaboService;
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
 * 华博
 */
@RestController
@RequestMapping("/huabo")
public class HuaboController extends BasePayCloseFunctionController {

    /**
     * 华博
     */
    @Autowired
    private HuaboService service;

    /**
     * 充值
     *
     * @param login      会员ID
     * @param amount     金额
     * @param parameter  充值参数
     * @param infoEntity info
     * @param request    request
     * @return 充值流水
     * @throws Exception Exception
     */
    @RequestMapping(value = "/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @RequestBody FinanceDepositParameterEntity parameter, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Without an activity path segment, activity is passed as 0; otherwise this route behaves
        // exactly like the four-segment one.
        return this.payCall(login, amount, 0, parameter, infoEntity, request);
    }

    /**
     * 充值
     *
     * @param login      会员ID
     * @param amount     金额
     * @param activity   是否活动充值
     * @param parameter  充值参数
     * @param infoEntity info
     * @param request    request
     * @return 充值流水
     * @throws Exception Exception
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity parameter, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return this.payCall(login, amount, activity, parameter, infoEntity, request);
    }

    /**
     * 充值
     *
     * @param login      会员ID
     * @param amount     金额
     * @param activity   是否活动充值
     * @param parameter  充值参数
     * @param infoEntity info
     * @param request    request
     * @return 充值流水
     * @throws Exception Exception
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity parameter, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Runs before anything is built, so if the inherited check throws, no deposit entity is
        // created and the service is never called.
        super.validated(login, amount, infoEntity);
        final FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, "HUABO_PAY_TYPE", activity, parameter, request);
        // The service returns a URL string, which becomes the payload of the PayDto below; the
        // leading 1 is passed unchanged for every request here.
        final String url = this.service.pay(financeDepositSaveEntity);
        final PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * 回调
     *
     * @param response response
     * @param request  request
     * @return 成功
     * @throws Exception Exception
     */
    @RequestMapping(value = "/callback", produces = "text/html;charset=UTF-8")
    public synchronized String callback(HttpServletResponse response, HttpServletRequest request) throws Exception {
        // The method is synchronized on the controller instance, so concurrent callbacks into this
        // controller are handled one at a time; any exception from the service propagates instead
        // of reaching the "success" return.
        this.service.callback(this.getCallback(request));
        return "success";
    }

    /**
     * Both pickup and error forward to the same inherited redirect, so the two routes behave
     * identically.
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        super.sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        super.sendRedirect(response);
    }

    /**
     * 华博回调
     *
     * @param request request
     * @return 回调
     */
    private HuaboCallbackEntity getCallback(HttpServletRequest request) {
        // Each field is read with getParameter, which covers query-string and form-encoded values;
        // an absent parameter becomes null rather than failing, and amount, income and status stay
        // raw strings for the service to interpret.
        final HuaboCallbackEntity callbackEntity = new HuaboCallbackEntity();
        callbackEntity.setPayOrderId(request.getParameter("payOrderId"));
        callbackEntity.setMchId(request.getParameter("mchId"));
        callbackEntity.setAppId(request.getParameter("appId"));
        callbackEntity.setProductId(request.getParameter("productId"));
        callbackEntity.setMchOrderNo(request.getParameter("mchOrderNo"));
        callbackEntity.setAmount(request.getParameter("amount"));
        callbackEntity.setIncome(request.getParameter("income"));
        callbackEntity.setStatus(request.getParameter("status"));
        callbackEntity.setPaySuccTime(request.getParameter("paySuccTime"));
        callbackEntity.setBackType(request.getParameter("backType"));
        callbackEntity.setSign(request.getParameter("sign"));
        return callbackEntity;
    }

}
