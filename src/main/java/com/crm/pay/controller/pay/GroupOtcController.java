/*
 * Exposes the HTTP endpoints that start a group OTC deposit and receive its callback. Both pay
 * routes funnel into payCall, which first runs the inherited validated check. It then builds a
 * deposit record with the inherited getFinanceDepositSaveEntity, hands it to GroupOtcService and
 * wraps the returned URL in a PayDto. The callback route passes the bound payload to the same
 * service and answers with a plain text body, while pickup and error only send the inherited
 * redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.GroupOtcCallbackEntity;
import com.crm.pay.service.GroupOtcService;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 群组 OTC
 */
@RestController
@RequestMapping("/group/otc")
public class GroupOtcController extends BasePayCloseFunctionController {

    /**
     * Spring-injected service shared by the pay and callback handlers.
     */
    @Autowired
    private GroupOtcService service;

    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @RequestBody FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request
    ) throws Exception {
        // This route has no activity segment, so it passes activity 0 and both overloads reach
        // payCall with the same argument shape.
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @PathVariable("activity") int activity,
            @RequestBody FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Runs before anything is built, so if validation throws, no deposit entity is created and
        // the service is never called.
        validated(login, amount, infoEntity);
        // Uses the overload without a bank code and passes "GROUP_OTC_PAY" as the fixed key for
        // this channel.
        FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(login, amount, "GROUP_OTC_PAY", activity, entity, request);
        String url = service.pay(balanceSaveEntity);
        // The string from the service becomes the PayDto payload with type 1, the same type the
        // other URL-returning channels in this package use.
        PayDto payDto = new PayDto(1, url);

        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback", produces = "text/html")
    public String callback(GroupOtcCallbackEntity callbackEntity) throws Exception {
        // The callback entity has no @RequestBody, so Spring fills it from request parameters
        // rather than from a JSON body.
        service.callback(callbackEntity);
        // The class is a @RestController, so this literal is written as the text/html response
        // body, and only if service.callback did not throw.
        return "success";
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

}
