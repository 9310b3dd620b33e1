/*
 * Exposes the B2BINV2PAY deposit channel. A pay request is validated, turned into a deposit record
 * by the base controller under that channel code and handed to B2BinV2Service, and the URL it
 * returns is sent back in a PayDto. Unlike the form-parsing B2BinPayController, this controller
 * binds the gateway notification straight from a JSON body into B2BinV2CallbackEntity. The pickup
 * and error routes reuse the base-class redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.b2b.v2.B2BinV2CallbackEntity;
import com.crm.pay.service.B2BinV2Service;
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
 * B2BinV2PayController
 *
 */
@RestController
@RequestMapping("/b2bin/v2")
public class B2BinV2PayController extends BasePayCloseFunctionController {

    @Autowired
    private B2BinV2Service service;

    /**
     * Route with an explicit activity segment; everything is forwarded unchanged to payCall.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login
            , @PathVariable("amount") BigDecimal amount
            , @PathVariable("bankCode") String bankCode
            , @PathVariable("activity") int activity
            , @RequestBody FinanceDepositParameterEntity entity
            , InfoEntity infoEntity
            , HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * Route without activity; payCall receives 0 in its place.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login
            , @PathVariable("amount") BigDecimal amount
            , @PathVariable("bankCode") String bankCode
            , @RequestBody FinanceDepositParameterEntity entity
            , InfoEntity infoEntity
            , HttpServletRequest request
    ) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long login
            , BigDecimal amount
            , String bankCode
            , int activity
            , FinanceDepositParameterEntity entity
            , InfoEntity infoEntity
            , HttpServletRequest request
    ) throws Exception {
        // Validation comes before building the deposit, so invalid input throws before anything
        // reaches the service.
        validated(login, amount, infoEntity);
        FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(
                login
                , amount
                , bankCode
                , "B2BINV2PAY"
                , activity
                , entity
                , request);
        // The service returns the URL the client must open to pay. Like the other pay routes, it
        // is wrapped together with the value 1.
        String url = service.pay(balanceSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * The method returns void, so on success the gateway receives an empty response body. Any
     * exception from binding or from service.callback propagates to the framework instead.
     */
    @RequestMapping("/callback")
    public void callback(@RequestBody B2BinV2CallbackEntity callback) throws Exception {
        service.callback(callback);
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

}
