/*
 * Handles deposits for the ClickPay channel. The pay mappings lead into payCall, which validates
 * the request, builds a deposit record and returns the URL from ClickPayService in a PayDto. The
 * callback accepts only POST with a JSON body and returns whatever ClickPayResultDto the service
 * builds, so the acknowledgement format is decided there. A private helper copies eight request
 * parameters into a SafeCallbackEntity, and pickup and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.dto.callback.click.ClickPayResultDto;
import com.crm.pay.entity.callback.ClickPayCallbackEntity;
import com.crm.pay.entity.callback.SafeCallbackEntity;
import com.crm.pay.service.ClickPayService;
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
 * click_pay
 */
@RestController
@RequestMapping("/click")
public class ClickPayController extends BasePayCloseFunctionController {

    @Autowired
    private ClickPayService service;

    /**
     * Without an activity segment, activity 0 is passed, so /click/pay/1001/50 behaves like
     * /click/pay/1001/50/0.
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
     * Validation runs before the record is built, so the builder and the service are reached only
     * when validated returns normally.
     */
    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);
        // This uses the six-argument builder overload with a single CLICK_PAY_KEY. The other
        // channels call the seven-argument form with a bank code or a repeated key.
        FinanceDepositAddEntity balanceSaveEntity = this.getFinanceDepositSaveEntity(login, amount, "CLICK_PAY_KEY", activity, entity, request);
        String url = this.service.pay(balanceSaveEntity);

        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * Only POST maps here, unlike the pickup and error GET routes, so a GET to /click/callback
     * does not reach this method.
     */
    @PostMapping("/callback")
    public ClickPayResultDto callback(@RequestBody ClickPayCallbackEntity callback) throws Exception {
        // The reply body is built entirely by the service and is returned unchanged, so any change
        // to the acknowledgement belongs in ClickPayService.
        ClickPayResultDto resultDto = this.service.callback(callback);
        return resultDto;
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

    /**
     * Each value comes from getParameter, which returns null when the parameter is absent. A
     * missing field therefore becomes null on the entity instead of failing here. The values stay
     * raw strings, so an orderAmount of "10.00" is not parsed.
     */
    private SafeCallbackEntity getCallback(HttpServletRequest request) {
        // 1.获取值
        //商户订单号
        String orderNo = request.getParameter("orderNo");
        //订单金额
        String orderAmount = request.getParameter("orderAmount");
        //支付币种
        String orderCurrency = request.getParameter("orderCurrency");
        //支付方式
        String orderPayment = request.getParameter("orderPayment");
        //交易号
        String transactionId = request.getParameter("transactionId");
        //交易状态
        String status = request.getParameter("status");
        //签名类型
        String signType = request.getParameter("signType");
        //签名数据
        String sign = request.getParameter("sign");

        // 2.封装数据
        SafeCallbackEntity safeCallbackEntity = new SafeCallbackEntity();
        // The setters copy the values one to one with no checks, so sign and signType are not
        // verified in this method.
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
