/*
 * Exposes the AllLand routes under /allLand: deposit requests, withdrawal info and submission,
 * inbound payment and withdrawal callbacks, and two browser redirect pages. Both deposit overloads
 * funnel into payCall. It runs the inherited validated check, builds a FinanceDepositAddEntity
 * through the inherited getFinanceDepositSaveEntity with the key "ALLLAND_PAY_KEY", and asks
 * AllLandPayService for a URL. Callback routes pass the notification to the same service with a
 * key or an integer selector, and turn any exception into the text "fail". The controller keeps no
 * state of its own; everything goes through the injected service.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.AllLandPayCallbackEntity;
import com.crm.pay.service.AllLandPayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawAllLandEntity;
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

@RestController
@RequestMapping("/allLand")
public class AlllandPayController extends BasePayCloseFunctionController {

    /**
     * Every route here delegates to this service; the controller only maps requests onto its
     * methods and wraps the results.
     */
    @Autowired
    private AllLandPayService service;

    /**
     * Deposit without an activity segment, so activity is fixed at 0: /pay/1001/50/ABC becomes
     * payCall(1001, 50, "ABC", 0, ...).
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request, InfoEntity infoEntity) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity, HttpServletRequest request,
                             InfoEntity infoEntity) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * Shared deposit path for both pay overloads. validated runs first, so if it throws, no
     * deposit entity is built and the service is never asked for a URL. The URL the service
     * returns is wrapped in a PayDto with the constant 1 and sent back as a success result.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "ALLLAND_PAY_KEY", activity, entity, request);
        String url = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @PostMapping(value = "/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity) throws Exception {
        return BaseResultDto.success(service.withdrawInfo(entity));
    }

    @PostMapping(value = "/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawAllLandEntity entity) throws Exception {
        service.withdraw(entity);
        return BaseResultDto.success();
    }
    /**
     * Returns whatever text the service produces for the notification; any exception thrown inside
     * service.callback is swallowed and answered with "fail".
     */
    @RequestMapping(value = "/callback", produces = "text/html")
    public String callback(AllLandPayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        try {
            return service.callback(callbackEntity, "ALLLAND_PAY_KEY");
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    /**
     * Same handling as callback, but the service receives the key "ALLLAND_PAY_KEY_HC", so a
     * notification arriving here is processed against that key.
     */
    @RequestMapping(value = "/hc/callback", produces = "text/html")
    public String hcCallback(AllLandPayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        try {
            return service.callback(callbackEntity, "ALLLAND_PAY_KEY_HC");
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    @RequestMapping("/withdraw/callback")
    public String withdrawCallback(AllLandPayCallbackEntity entity) throws Exception {
        try {
            return service.withdrawCallback(1, entity);
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    @RequestMapping("/agent/withdraw/callback")
    public String agentWithdrawCallback(@RequestBody AllLandPayCallbackEntity entity) throws Exception {
        try {
            return service.withdrawCallback(2, entity);
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    /**
     * pickup and error call the same inherited sendRedirect, so the two routes behave identically.
     */
    @GetMapping(value = "/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        sendRedirect(response);
    }

    @GetMapping(value = "/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
