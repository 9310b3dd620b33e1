/*
 * Exposes the BIFUTONG_PAY_KEY deposit channel. A pay request is validated, turned into a deposit
 * record by the base controller and handed to BifutongPayService, and the URL it returns comes
 * back in a PayDto. The gateway notification is bound from JSON and answered with the map the
 * service produces. Any exception is caught and replaced by a fixed error map, so the framework
 * never sees the failure. The pickup and error routes use the base-class redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.BifutongPayCallbackEntity;
import com.crm.pay.service.BifutongPayService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Bi Fu Tong Pay Controller
 *
 */
@RestController
@RequestMapping("/bifutong")
public class BifutongPayController extends BasePayCloseFunctionController {

    @Autowired
    private BifutongPayService service;

    /**
     * activity defaults to 0 on this shorter route.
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
     * Carries activity explicitly; for example, /bifutong/pay/7/100/1 passes activity 1.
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
        // Throws before the deposit is built when the login, amount or customer info is rejected.
        validated(login, amount, infoEntity);
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(
                login
                , amount
                , "BIFUTONG_PAY_KEY"
                , activity
                , entity
                , request);
        // The channel key is passed through the six-argument overload, and the URL the service
        // returns is wrapped with 1 like the other pay routes.
        String url = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping("/callback")
    public Map<String, Object> callback(@RequestBody BifutongPayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        try {
            // Whatever map the service returns becomes the response body as it is.
            return service.callback(callbackEntity);
        } catch (Exception e) {
            // On any exception the caller gets code 500, message system error, null data and
            // success false. The exception itself is logged but not rethrown here.
            log.error("Bifutong callback processing failed", e);
            Map<String, Object> mapResult = new HashMap<>(4);
            mapResult.put("code", 500);
            mapResult.put("message", "system error");
            mapResult.put("data", null);
            mapResult.put("success", false);
            return mapResult;
        }
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

}
