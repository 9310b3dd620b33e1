/*
 * Serves the Flash routes under /flash: deposit requests, withdrawal info and submission, payment
 * and withdrawal callbacks, and redirect pages. payCall validates the request and builds the
 * deposit entity with the key "FLASH_PAY_KEY" via the inherited getFinanceDepositSaveEntity. It
 * then returns the payment URL from FlashPayService inside a PayDto. Callbacks read a
 * FlashPayCallbackEntity from the JSON body and call the service with a key or a 1/2 selector.
 * They reply with the service's text, or with "fail" when anything throws.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.FlashPayCallbackEntity;
import com.crm.pay.service.FlashPayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawFlashEntity;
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
@RequestMapping("/flash")
public class FlashPayController extends BasePayCloseFunctionController {

    /**
     * All pay, withdraw and callback work is delegated to this service; the controller holds no
     * state of its own.
     */
    @Autowired
    private FlashPayService service;

    /**
     * Deposit with no activity segment, so activity is fixed at 0 before payCall: /pay/1001/50
     * becomes payCall(1001, 50, 0, ...).
     */
    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity, HttpServletRequest request,
                             InfoEntity infoEntity) throws Exception {
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request, InfoEntity infoEntity) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * The order matters: validated runs before the deposit entity is built, so if it throws,
     * FlashPayService.pay is never reached.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, "FLASH_PAY_KEY", activity, entity, request);
        String url = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @PostMapping(value = "/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity) throws Exception {
        return BaseResultDto.success(service.withdrawInfo(entity));
    }

    /**
     * Nothing from the service is returned; a success result means only that withdraw completed
     * without throwing.
     */
    @PostMapping(value = "/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawFlashEntity entity) throws Exception {
        service.withdraw(entity);
        return BaseResultDto.success();
    }

    /**
     * Any exception from service.callback is turned into the reply "fail"; otherwise the service's
     * own text is returned as text/html.
     */
    @RequestMapping(value = "/callback", produces = "text/html")
    public String callback(@RequestBody FlashPayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        try {
            return service.callback(callbackEntity, "FLASH_PAY_KEY");
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    /**
     * Identical to callback, except the service is given "FLASH_PAY_KEY_HC".
     */
    @RequestMapping(value = "/hc/callback", produces = "text/html")
    public String hcCallback(@RequestBody FlashPayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        try {
            return service.callback(callbackEntity, "FLASH_PAY_KEY_HC");
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    /**
     * Withdrawal notifications call the service with selector 1, and the agent route passes 2.
     * Both reply "fail" on any exception.
     */
    @RequestMapping("/withdraw/callback")
    public String withdrawCallback(@RequestBody FlashPayCallbackEntity entity) throws Exception {
        try {
            return service.withdrawCallback(1, entity);
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    @RequestMapping("/agent/withdraw/callback")
    public String agentWithdrawCallback(@RequestBody FlashPayCallbackEntity entity) throws Exception {
        try {
            return service.withdrawCallback(2, entity);
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    /**
     * pickup and error run the same inherited sendRedirect.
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
