/*
 * Serves four MtPay currencies through one set of endpoints. getPayTypeCode maps the first path
 * segment (cny, myr, idr or vnd) to a pay type key, and that key drives both the deposit record
 * and the callback handling in MtService. Pay requests return the service's serial under code 2,
 * and callbacks are tagged with the key and answered with plain "SUCCESS" or "FAIL". Pickup checks
 * the segment and redirects to success.html.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.MtCallbackEntity;
import com.crm.pay.service.MtService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.google.common.base.Strings;

import java.io.IOException;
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
@RequestMapping("/mt")
public class MtController extends BasePayCloseFunctionController {

    @Autowired
    private MtService service;

    /**
     * The empty check guards getPayTypeCode, which calls equals on the segment; a non-empty but
     * unknown segment still fails there with the same "system_error".
     */
    @RequestMapping("/{payType}/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("payType") String payType, @PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {

        if (Strings.isNullOrEmpty(payType)) {
            throw new PayValidatedException("system_error");
        }

        String payTypeCode = getPayTypeCode(payType);

        return payCall(login, amount, payTypeCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/{payType}/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("payType") String payType, @PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {

        if (Strings.isNullOrEmpty(payType)) {
            throw new PayValidatedException("system_error");
        }

        String payTypeCode = getPayTypeCode(payType);

        return payCall(login, amount, payTypeCode, activity, entity, infoEntity, request);
    }

    /**
     * Here payType is already the mapped key, such as "MTPAY_IDR", and is the only type argument
     * given to getFinanceDepositSaveEntity.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String payType, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {

        validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, payType, activity, entity, request);

        String serial = service.pay(financeDepositSaveEntity);

        PayDto payDto = new PayDto(2, serial);
        return BaseResultDto.success(payDto);
    }

    /**
     * Unlike pay, this method does no empty check, and an unknown segment throws before the
     * callback is used. The callback is bound from request parameters, not the body.
     */
    @PostMapping(value = "/{payType}/callback", produces = {"text/html"})
    public String cnyCallback(@PathVariable("payType") String payType, MtCallbackEntity callback) throws Exception {

        String payTypeCode = getPayTypeCode(payType);

        if (callback != null) {
            // The service gets the key from the URL rather than from the notice, so the same
            // service method handles all four currencies.
            callback.setPayType(payTypeCode);
            service.callback(callback);
            return "SUCCESS";
        } else {
            return "FAIL";
        }
    }

    /**
     * The segment is checked only for the exception it may raise, so an unknown currency throws
     * instead of redirecting; the relative target is resolved against the request URL.
     */
    @GetMapping("/{payType}/pickup")
    public void cnyPickup(@PathVariable("payType") String payType, HttpServletResponse response) throws IOException, PayValidatedException {
        getPayTypeCode(payType);
        response.sendRedirect("success.html");
    }

    /**
     * The match is exact and case-sensitive: "cny" maps to "MTPAY_CNY", while "CNY" or "usd" throw
     * PayValidatedException("system_error").
     */
    private String getPayTypeCode(String payType) throws PayValidatedException {
        String payTypeCode;
        if (payType.equals("cny")) {
            payTypeCode = "MTPAY_CNY";
        } else if (payType.equals("myr")) {
            payTypeCode = "MTPAY_MYR";
        } else if (payType.equals("idr")) {
            payTypeCode = "MTPAY_IDR";
        } else if (payType.equals("vnd")) {
            payTypeCode = "MTPAY_VND";
        } else {
            throw new PayValidatedException("system_error");
        }
        return payTypeCode;
    }
}
