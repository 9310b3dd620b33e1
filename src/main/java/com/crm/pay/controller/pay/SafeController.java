/*
 * Handles deposits for the SAFE_PAY channel under /safe. Both pay routes reach payCall, which
 * validates the request, builds a deposit record keyed SAFE_PAY with no bank code, and returns the
 * service's URL in a PayDto. The callback accepts POST only. It builds a SafeCallbackEntity from
 * eight named request parameters, passes it to the service, and writes the plain text success.
 * Pickup and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.SafeCallbackEntity;
import com.crm.pay.service.SafeService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;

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

@RestController
@RequestMapping(value = "/safe")
public class SafeController extends BasePayCloseFunctionController {

    /**
     * This is the only field, shared by the pay and callback flows.
     */
    @Autowired
    private SafeService service;

    @RequestMapping(value = "/pay/{login}/{amount}")
    public BaseResultDto pay(
            @PathVariable(value = "login") Long login,
            @PathVariable(value = "amount") BigDecimal amount,
            @RequestBody FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request) throws Exception{
        // Without an activity segment the request is treated as activity 0, so both routes build
        // the same kind of record.
        return this.payCall(login, amount, 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable(value = "login") Long login,
                             @PathVariable(value = "amount") BigDecimal amount,
                             @PathVariable(value = "activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return this.payCall(login, amount, activity, entity, infoEntity, request);
    }

    private BaseResultDto payCall(
            Long login,
            BigDecimal amount,
            int activity,
            FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request) throws Exception{
        // Any exception from validation stops the request before a record is built or the service
        // is called.
        this.validated(login, amount, infoEntity);
        // No bank code is passed for this channel, and the key is fixed here.
        FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(login, amount,
                "SAFE_PAY", activity, entity, request);
        String url = service.pay(balanceSaveEntity);
        // The URL from the service is wrapped with 1 as the first PayDto argument, as in the other
        // URL-returning controllers.
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * Only POST is mapped, and the reply is text/html.
     */
    @PostMapping(value = "/callback", produces = {"text/html"})
    public String callback(HttpServletRequest request) throws Exception {
        // The parameters are copied by hand rather than bound by Spring, so only the eight names
        // read in getCallback reach the service.
        SafeCallbackEntity safeCallbackEntity = getCallback(request);
        service.callback(safeCallbackEntity);
        // The literal success is written only when the service returns normally; an exception from
        // the service means this body is never sent.
        return "success";
    }

    /**
     * 存款状态页面
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

    /**
     * 存款状态页面
     */
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

    /**
     * Each value comes from request.getParameter, so a missing parameter becomes null on the
     * entity, and a repeated one keeps only its first value. No check is made here, so the service
     * receives whatever arrived.
     */
    private SafeCallbackEntity getCallback(HttpServletRequest request) {
        String orderNo = request.getParameter("orderNo");
        String orderAmount = request.getParameter("orderAmount");
        String orderCurrency = request.getParameter("orderCurrency");
        String orderPayment = request.getParameter("orderPayment");
        String transactionId = request.getParameter("transactionId");
        String status = request.getParameter("status");
        String signType = request.getParameter("signType");
        String sign = request.getParameter("sign");

        SafeCallbackEntity safeCallbackEntity = new SafeCallbackEntity();
        safeCallbackEntity.setOrderNo(orderNo);
        safeCallbackEntity.setOrderAmount(orderAmount);
        safeCallbackEntity.setOrderCurrency(orderCurrency);
        safeCallbackEntity.setOrderPayment(orderPayment);
        safeCallbackEntity.setTransactionId(transactionId);
        safeCallbackEntity.setStatus(status);
        safeCallbackEntity.setSignType(signType);
        safeCallbackEntity.setSign(sign);
        return safeCallbackEntity;
    }

}
