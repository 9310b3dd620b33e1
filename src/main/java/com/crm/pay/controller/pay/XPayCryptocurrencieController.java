/*
 * Handles cryptocurrency deposits under /xpay/cryptocurrencie through XPayCryptocurrencieService.
 * Both pay routes meet in payCall, which validates the request, builds the deposit with the key
 * name XPAY_PAY_CRYPTOCURRENCIE_TYPE and no bank code, and returns the service's URL with PayDto
 * code 1. The callback hands the notification to the service as a string map and answers with code
 * 0 and SUCCESS.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.XPayCryptocurrencieService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;

import java.math.BigDecimal;
import java.util.Map;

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
@RequestMapping("/xpay/cryptocurrencie")
public class XPayCryptocurrencieController extends BasePayCloseFunctionController {

    @Autowired
    private XPayCryptocurrencieService service;

    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity,
            HttpServletRequest request
    ) throws Exception {
        // With no activity segment, the deposit is built with activity 0.
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @PathVariable("activity") int activity,
            @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity,
            HttpServletRequest request
    ) throws Exception {
        // activity comes from the path. A segment that is not an integer is rejected by Spring's
        // type conversion before this method runs.
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * Shared by both pay routes. validated must throw to reject the request, and it does so before
     * the deposit entity is built.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        //验证用户登录信息
        this.validated(login, amount, infoEntity);
        //拼接支付金额信息
        FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(login, amount, "XPAY_PAY_CRYPTOCURRENCIE_TYPE", activity, entity, request);
        // The returned string is passed on unchanged as the payment URL. Exceptions from the
        // service propagate.
        String url = service.pay(balanceSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @PostMapping("/callback")
    public BaseResultDto callback(@RequestBody Map<String, String> callbackEntity) throws Exception {
        // There is no catch, so the fixed reply with code 0 and SUCCESS is sent only after
        // service.callback returns. Any exception propagates instead.
        service.callback(callbackEntity);
        return new BaseResultDto(0, "SUCCESS");
    }

    /**
     * Both GET routes redirect through the inherited sendRedirect.
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
