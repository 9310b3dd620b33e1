/*
 * Exposes the BIEASE_PAY_TYPE_KEY deposit channel. A pay request is validated, turned into a
 * deposit record by the base controller and handed to BieaseService, which returns the payment URL
 * placed in a PayDto. The gateway notification is bound from the request body as a flat map of
 * strings keyed by field name. It is acknowledged with SUCCESS after the service handles it. The
 * pickup and error routes reuse the base-class redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.BieaseService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;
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
 * Biease Controller
 *
 */
@RestController
@RequestMapping("/biease")
public class BieaseController extends BasePayCloseFunctionController {

    @Autowired
    private BieaseService service;

    /**
     * The bankCode segment only has to be present for this route to match; its value is not bound,
     * and activity is taken from the last segment.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login
            , @PathVariable("amount") BigDecimal amount
            , @PathVariable("activity") int activity
            , @RequestBody FinanceDepositParameterEntity entity
            , InfoEntity infoEntity
            , HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * Matches the three-segment form; bankCode is again not read, and activity defaults to 0.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login
            , @PathVariable("amount") BigDecimal amount
            , @RequestBody FinanceDepositParameterEntity entity
            , InfoEntity infoEntity
            , HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, 0, entity, infoEntity, request);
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
        // The seven-argument overload receives the key string in both the bank-code and channel
        // positions, so the bankCode from the URL never reaches the deposit.
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(
                login
                , amount
                , "BIEASE_PAY_TYPE_KEY"
                , "BIEASE_PAY_TYPE_KEY"
                , activity
                , entity
                , request);
        String url = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * SUCCESS is returned in a UTF-8 text/html response only after service.callback completes; a
     * thrown exception propagates and no acknowledgement is sent.
     */
    @RequestMapping(value = "/callback", produces = "text/html;charset=UTF-8")
    public String callback(@RequestBody Map<String, String> callbackEntity, HttpServletResponse
            response) throws Exception {
        service.callback(callbackEntity);
        return "SUCCESS";
    }

    /**
     * Pickup and error both end in the same base-class redirect.
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

}
