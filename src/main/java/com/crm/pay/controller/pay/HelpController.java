/*
 * Exposes the Help2Pay endpoints for starting a deposit and handling the provider's return. The
 * two pay routes share payCall, which validates, builds the deposit entity with the bank code from
 * the path and passes it together with the customer's InfoEntity to HelpService. The service's
 * string comes back as a serial in a PayDto of type 2, not as a URL of type 1 as in the URL-based
 * channels. The callback stamps the caller's IP onto the payload, forwards it to the service and
 * then redirects through the inherited sendRedirect, while pickup and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.HelpCallbackEntity;
import com.crm.pay.service.HelpService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.GetIpAndMac;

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
 * Help2Pay
 */
@RestController
@RequestMapping("/help")
public class HelpController extends BasePayCloseFunctionController {

    /**
     * Spring-injected service used by both payCall and callback.
     */
    @Autowired
    private HelpService service;

    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @PathVariable("bankCode") String bankCode,
            @RequestBody FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request
    ) throws Exception {
        // Route without an activity segment; it passes activity 0 along with the bank code taken
        // from the path.
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(
            @PathVariable("login") Long login,
            @PathVariable("amount") BigDecimal amount,
            @PathVariable("bankCode") String bankCode,
            @PathVariable("activity") int activity,
            @RequestBody FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Validation comes first, so a thrown validation error stops the request before any
        // deposit entity is built.
        validated(login, amount, infoEntity);
        // Passes the path bank code together with the fixed "HELP_PAY" key, using the overload
        // that takes a bankCode argument.
        FinanceDepositAddEntity financeDepositSaveEntity =
                getFinanceDepositSaveEntity(login, amount, bankCode, "HELP_PAY", activity, entity, request);

        // Unlike the URL channels here, the service also receives infoEntity in addition to the
        // deposit entity.
        String serial = service.pay(financeDepositSaveEntity, infoEntity);
        // Type 2 marks the payload as a serial returned by the service, where the URL-based
        // channels use type 1.
        PayDto payDto = new PayDto(2, serial);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback")
    public void callback(HelpCallbackEntity callback,
                         HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The payload has no @RequestBody and is bound from request parameters. The IP is read
        // from the incoming request with GetIpAndMac and set before the service sees the payload.
        callback.setIp(GetIpAndMac.getIp(request));
        service.callback(callback);
        // The redirect is sent only after service.callback returns; if it throws, no redirect is
        // written.
        sendRedirect(response);
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

}
