/*
 * Starts Nganluong deposits and handles the return notification. The pay routes pass the caller's
 * bankCode through payCall into getFinanceDepositSaveEntity with the fixed pay type NGANLUONG_PAY.
 * They then return the URL from NganluongService inside a success result. The callback route
 * builds a NganluongCallbackEntity from request parameters rather than from a JSON body, passes it
 * to the service, redirects, and returns the text success.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.NganluongCallbackEntity;
import com.crm.pay.service.NganluongService;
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
@RequestMapping("/nganluong")
public class NganluongController extends BasePayCloseFunctionController {

    @Autowired
    private NganluongService service;

    /**
     * Without the {activity} segment the deposit is created with activity 0. Apart from that, the
     * two overloads behave identically.
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * validated runs first. If it throws, no deposit entity is built and the service is never
     * asked for a URL.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        this.validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "NGANLUONG_PAY", activity,
                entity, request);

        // Only the deposit entity reaches the service. In this controller, infoEntity is used for
        // validation alone.
        String url = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * The route is POST-only and produces text/html. The service call and sendRedirect both happen
     * before the literal success is returned, so an exception from either one ends the request
     * before that string is produced.
     */
    @PostMapping(value = "/callback", produces = "text/html")
    public String callback(HttpServletRequest request, HttpServletResponse response) throws Exception {
        NganluongCallbackEntity safeCallbackEntity = getCallback(request);
        service.callback(safeCallbackEntity);
        this.sendRedirect(response);
        return "success";
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

    /**
     * Reads error_code, order_code, order_id and token from the query string or form fields.
     * getParameter yields null for any parameter that is absent, and those nulls are copied onto
     * the entity unchanged. No value is checked at this point.
     */
    protected NganluongCallbackEntity getCallback(HttpServletRequest request) {
        String errorCode = request.getParameter("error_code");
        String orderCode = request.getParameter("order_code");
        String orderId = request.getParameter("order_id");
        String token = request.getParameter("token");
        NganluongCallbackEntity nganluongCallbackEntity = new NganluongCallbackEntity();
        nganluongCallbackEntity.setErrorCode(errorCode);
        nganluongCallbackEntity.setOrderCode(orderCode);
        nganluongCallbackEntity.setOrderId(orderId);
        nganluongCallbackEntity.setToken(token);
        return nganluongCallbackEntity;
    }
}
