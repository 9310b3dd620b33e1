/*
 * Starts Neteller deposits and receives the provider's notifications. Both pay routes funnel into
 * payCall, which runs the inherited validated check, builds a FinanceDepositAddEntity through the
 * inherited getFinanceDepositSaveEntity, asks NetellerService for a payment URL and wraps that URL
 * in a success result. The callback route stamps an IP onto the posted entity before handing it to
 * the service. The callback, pickup and error routes all finish with the inherited sendRedirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.neteller.NetellerCallbackEntity;
import com.crm.pay.service.NetellerService;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/neteller")
public class NetellerController extends BasePayCloseFunctionController {
    private static final Logger log = LoggerFactory.getLogger(NetellerController.class);

    @Autowired
    private NetellerService service;

    /**
     * The {bankCode} segment must be present for the route to match, but it is never bound here,
     * because payCall fixes the channel itself. Requests without an activity segment go through
     * with activity 0.
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * Validation runs before the deposit entity is built and before the service call. If validated
     * throws, no deposit entity exists yet and NetellerService is not contacted.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        this.validated(login, amount, infoEntity);

        // The constant NETELLER_PAY fills both string slots, so whatever bankCode appeared in the
        // URL never reaches the entity.
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, "NETELLER_PAY", "NETELLER_PAY", activity,
                entity, request);

        // Unlike the Nganluong and PayOk controllers, this service call also receives infoEntity
        // alongside the deposit entity.
        String url = service.pay(financeDepositSaveEntity, infoEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback")
    public void callback(@RequestBody NetellerCallbackEntity callback, HttpServletResponse response) throws Exception {
        // The IP is set on the entity before service.callback runs, so the service already sees it
        // while it processes the notification.
        String ip = GetIpAndMac.getIp();
        callback.setCallbackIp(ip);
        service.callback(callback);
        this.sendRedirect(response);
    }

    @GetMapping(value = "/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }

    @GetMapping(value = "/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }
}
