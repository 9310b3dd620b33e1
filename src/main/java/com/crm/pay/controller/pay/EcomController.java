/*
 * Handles deposits for the Ecom channel, where the URL carries a bank code and optionally an
 * activity. Both pay mappings lead into payCall with the fixed type ECOM_PAY_TYPE_KEY. payCall
 * validates the request, builds a deposit record and returns the service's result in a PayDto. The
 * callback returns the EcomResultDto built by EcomService. Pickup and error redirect, and they are
 * mapped through RequestMapping, so any HTTP method reaches them.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.dto.callback.ecom.EcomResultDto;
import com.crm.pay.entity.callback.EcomCallbackEntity;
import com.crm.pay.service.EcomService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Ecom
 */
@RestController
@RequestMapping("/ecom")
public class EcomController extends BasePayCloseFunctionController {

    @Autowired
    private EcomService service;


    /**
     * Without an activity segment, activity 0 is passed. For example, /ecom/pay/1001/50/ABC
     * behaves like /ecom/pay/1001/50/ABC/0.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payIdrIbP2p(@PathVariable("login") Long login,
                                     @PathVariable("amount") BigDecimal amount,
                                     @PathVariable("bankCode") String bankCode,
                                     @RequestBody FinanceDepositParameterEntity entity,
                                     InfoEntity infoEntity,
                                     HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "ECOM_PAY_TYPE_KEY", 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payIdrIbP2p(@PathVariable("login") Long login,
                                     @PathVariable("amount") BigDecimal amount,
                                     @PathVariable("activity") int activity,
                                     @PathVariable("bankCode") String bankCode,
                                     @RequestBody FinanceDepositParameterEntity entity,
                                     InfoEntity infoEntity,
                                     HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, "ECOM_PAY_TYPE_KEY", activity, entity, infoEntity, request);
    }

    /**
     * The pay type is a parameter here, but both callers pass the same literal, so every Ecom
     * deposit uses ECOM_PAY_TYPE_KEY.
     */
    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  String bankCode,
                                  String payType,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        // Validation comes first, so the builder and the service run only when validated returns
        // normally.
        validated(login, amount, infoEntity);
        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, bankCode, payType, activity, entity, request);
        // The string the service returns is placed in the PayDto exactly as the other channels
        // place their URL, with the same fixed first argument of 1.
        String serial = this.service.pay(financeDepositSaveEntity);

        PayDto url = new PayDto(1, serial);
        return BaseResultDto.success(url);
    }

    @RequestMapping("/callback")
    @ResponseBody
    public EcomResultDto callback(@RequestBody EcomCallbackEntity callbackEntity) throws Exception {
        EcomResultDto resultDto = this.service.callback(callbackEntity);
        return resultDto;
    }

    /**
     * Unlike the GetMapping routes in the sibling controllers, this RequestMapping accepts any
     * HTTP method before redirecting.
     */
    @RequestMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        sendRedirect(response);
    }

    @RequestMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

}
