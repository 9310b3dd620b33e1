/*
 * Exposes the BEAR_EX_PAY_KEY deposit channel, whose routes, unlike the B2Bin ones, take no
 * bankCode path segment. A pay request is validated, turned into a deposit record by the base
 * controller through its six-argument overload and handed to BearExPayService. The URL the service
 * returns goes back in a PayDto. Gateway notifications are accepted only as POST with a JSON body,
 * and they are acknowledged with a plain-text success once the service has processed them. The
 * pickup and error routes both reuse the base-class redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.SafeCallbackEntity;
import com.crm.pay.entity.callback.bear.BearExPayCallbackEntity;
import com.crm.pay.service.BearExPayService;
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

/**
 * Bear Ex Pay Controller
 *
 */
@RestController
@RequestMapping("/bear/ex")
public class BearExPayController extends BasePayCloseFunctionController {

    @Autowired
    private BearExPayService service;

    /**
     * Shortest route, taking login and amount only, with activity defaulted to 0.
     */
    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login
            , @PathVariable("amount") BigDecimal amount
            , @RequestBody FinanceDepositParameterEntity entity
            , InfoEntity infoEntity
            , HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    /**
     * Adds the activity segment; for example, /bear/ex/pay/7/100/2 passes activity 2.
     */
    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login
            , @PathVariable("amount") BigDecimal amount
            , @PathVariable("activity") int activity
            , @RequestBody FinanceDepositParameterEntity entity
            , InfoEntity infoEntity
            , HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long login
            , BigDecimal amount
            , int activity
            , FinanceDepositParameterEntity entity
            , InfoEntity infoEntity
            , HttpServletRequest request
    ) throws Exception {
        // Runs before the deposit is built, so a rejected login, amount or customer info stops the
        // request early.
        validated(login, amount, infoEntity);
        // The six-argument overload receives the channel key in the place where other controllers
        // pass a bank code together with the channel.
        FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(
                login
                , amount
                , "BEAR_EX_PAY_KEY"
                , activity
                , entity
                , request);
        String url = service.pay(balanceSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @PostMapping(value = "/callback", produces = "text/html")
    public String callback(@RequestBody BearExPayCallbackEntity callback) throws Exception {
        service.callback(callback);
        return "success";
    }

    /**
     * Both browser return routes share the base-class redirect and ignore the request data.
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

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
