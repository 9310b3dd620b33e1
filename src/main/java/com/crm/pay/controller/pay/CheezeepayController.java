/*
 * Maps the Cheezeepay routes under /cheezeepay: deposits, withdrawal info and submission, payment
 * callbacks for several regions, withdrawal callbacks and two redirect pages. Deposits go through
 * payCall, which validates the request and builds a FinanceDepositAddEntity with the key
 * "CHEEZEEPAY_PAY_TYPE" through the inherited getFinanceDepositSaveEntity. No bank code is passed
 * in that call. payCall then asks CheezeepayService for a payment URL. Every callback reads its
 * JSON body as a flat string map and forwards it to the service with a key that picks the region.
 * These callbacks have no try/catch: they answer "SUCCESS" only when the service returns normally;
 * otherwise the exception leaves the method.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.CheezeepayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawCheezeepayEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.exception.PayValidatedException;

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
@RequestMapping("/cheezeepay")
public class CheezeepayController extends BasePayCloseFunctionController {

    @Autowired
    private CheezeepayService service;

    /**
     * Both overloads feed payCall; this one takes activity from the path, and the next one fixes
     * it at 0.
     */
    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    /**
     * Validation comes first, so if validated throws, neither getFinanceDepositSaveEntity nor the
     * service is reached. The service's URL is returned inside a PayDto tagged with the constant
     * 1.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, "CHEEZEEPAY_PAY_TYPE", activity, entity, request);
        String url = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * The JSON body is bound as a flat Map<String, String> and forwarded untouched. The reply is
     * the fixed text "SUCCESS" once service.callback returns, whatever it returned.
     */
    @RequestMapping(value = "/callback", produces = "text/html;charset=UTF-8")
    public String callback(@RequestBody Map<String, String> callbackEntity, HttpServletResponse response) throws Exception {
            service.callback(callbackEntity, "CHEEZEEPAY_PAY_TYPE");
        return "SUCCESS";
    }

    /**
     * The regional callbacks below differ from /callback only in the key handed to the service:
     * "CHEEZEEPAY_THAILAND_PAY_TYPE" here, then the Brazil and Indonesia keys.
     */
    @RequestMapping(value = "/thailand/callback", produces = "text/html;charset=UTF-8")
    public String callbackThailand(@RequestBody Map<String, String> callbackEntity, HttpServletResponse response) throws Exception {
            service.callback(callbackEntity, "CHEEZEEPAY_THAILAND_PAY_TYPE");
        return "SUCCESS";
    }

    @RequestMapping(value = "/brazil/callback", produces = "text/html;charset=UTF-8")
    public String callbackBrazil(@RequestBody Map<String, String> callbackEntity, HttpServletResponse response) throws Exception {
            service.callback(callbackEntity, "CHEEZEEPAY_BRAZIL_PAY_TYPE");
        return "SUCCESS";
    }

    @RequestMapping(value = "/indonesia/callback", produces = "text/html;charset=UTF-8")
    public String callbackIndonesia(@RequestBody Map<String, String> callbackEntity, HttpServletResponse response) throws Exception {
            service.callback(callbackEntity, "CHEEZEEPAY_INDONESIA_PAY_TYPE");
        return "SUCCESS";
    }

    /**
     * Returns the service's withdrawal info unchanged inside a success result.
     */
    @PostMapping(value = "/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity) throws Exception {
        return BaseResultDto.success(service.withdrawInfo(entity));
    }

    /**
     * No result body: success is reported as soon as service.withdraw returns without throwing.
     */
    @PostMapping(value = "/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawCheezeepayEntity entity) throws Exception {
        service.withdraw(entity);
        return BaseResultDto.success();
    }

    /**
     * Selector 1 goes to the service here and 2 on the agent route. As with the deposit callbacks,
     * "SUCCESS" is sent only if withdrawCallback does not throw.
     */
    @RequestMapping(value = "/withdraw/callback", produces = "text/html;charset=UTF-8")
    public String withdrawCallback(@RequestBody Map<String, String> entity) throws Exception {
        service.withdrawCallback(1, entity);
        return "SUCCESS";
    }

    @RequestMapping(value = "/agent/withdraw/callback", produces = "text/html;charset=UTF-8")
    public String agentWithdrawCallback(@RequestBody Map<String, String> entity) throws Exception {
        service.withdrawCallback(2, entity);
        return "SUCCESS";
    }

    /**
     * pickup and error share the inherited sendRedirect and behave the same.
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
