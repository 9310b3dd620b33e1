/*
 * Starts deposits through GPayService for two channels, and each route hard-codes its channel key,
 * G_PAY_ZFB_ZYM_HH_KEY or G_PAY_USDT_KEY. Pay routes lead into payCall, which validates the caller
 * and builds the entity with the key in both string slots. It then sets the entity's ip from the
 * CLIENT_IP header and asks the service for the string returned to the client. The single callback
 * reads its fields from request parameters and maps deposit_mode back to one of the two keys
 * before the service answers. Failures and missing order numbers become GPayDto replies rather
 * than error statuses.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.dto.g.GPayDto;
import com.crm.pay.entity.callback.GPayCallbackEntity;
import com.crm.pay.service.GPayService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.google.common.base.Strings;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/g")
public class GPayController extends BasePayCloseFunctionController {

    /**
     * A single service creates orders for both channels and answers the callback.
     */
    @Autowired
    private GPayService service;

    /**
     * The {bankCode} segment must be present for the route to match. No parameter binds it, so its
     * value never reaches payCall.
     */
    @RequestMapping("/zfbzymhh/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto zfbzymhhPay(@PathVariable("login") Long login,
                                     @PathVariable("amount") BigDecimal amount,
                                     @RequestBody FinanceDepositParameterEntity entity,
                                     HttpServletRequest request,
                                     InfoEntity infoEntity) throws Exception {


        // The channel key is fixed by this route, and activity 0 is used because the path has no
        // activity segment.
        return payCall(login, amount, 0, entity, request, "G_PAY_ZFB_ZYM_HH_KEY", infoEntity);
    }

    @RequestMapping("/zfbzymhh/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto zfbzymhhPay(@PathVariable("login") Long login,
                                     @PathVariable("amount") BigDecimal amount,
                                     @PathVariable("activity") int activity,
                                     @RequestBody FinanceDepositParameterEntity entity,
                                     HttpServletRequest request,
                                     InfoEntity infoEntity) throws Exception {

        return payCall(login, amount, activity, entity, request, "G_PAY_ZFB_ZYM_HH_KEY", infoEntity);
    }

    @RequestMapping("/usdt/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto usdtPay(@PathVariable("login") Long login,
                                 @PathVariable("amount") BigDecimal amount,
                                 @RequestBody FinanceDepositParameterEntity entity,
                                 HttpServletRequest request,
                                 InfoEntity infoEntity) throws Exception {

        // Same flow as the other channel, differing only in the key passed on.
        return payCall(login, amount, 0, entity, request, "G_PAY_USDT_KEY", infoEntity);
    }

    @RequestMapping("/usdt/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto usdtPay(@PathVariable("login") Long login,
                                 @PathVariable("amount") BigDecimal amount,
                                 @PathVariable("activity") int activity,
                                 @RequestBody FinanceDepositParameterEntity entity,
                                 HttpServletRequest request,
                                 InfoEntity infoEntity) throws Exception {

        return payCall(login, amount, activity, entity, request, "G_PAY_USDT_KEY", infoEntity);
    }

    /**
     * Both channels use this one path, and the payType argument decides which channel the service
     * is asked to create.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity entity, HttpServletRequest request, final String payType, InfoEntity infoEntity) throws Exception {

        validated(login, amount, infoEntity);

        // The channel key fills both the bank-code and pay-type arguments of the seven-argument
        // builder. For example, a USDT request passes G_PAY_USDT_KEY twice.
        final FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, payType, payType, activity, entity, request);

        // This runs after the builder, so the CLIENT_IP header value replaces any ip the builder
        // set. When the header is missing, getHeader returns null and null is stored.
        financeDepositSaveEntity.setIp(request.getHeader("CLIENT_IP"));

        final String url = service.pay(financeDepositSaveEntity);

        final PayDto payDto = new PayDto(1, url);

        return BaseResultDto.success(payDto);
    }

    /**
     * Mapped for every HTTP method. It reads no body, only request parameters.
     */
    @RequestMapping("/callback")
    public GPayDto callback(HttpServletRequest request) throws Exception {

        // The helper always returns a new entity, so in practice only the company_order_num
        // parameter decides which branch runs.
        final GPayCallbackEntity callbackEntity = getGPayCallbackEntity(request);

        // Stays null when deposit_mode is neither 56 nor 38, and the service is then called with a
        // null key.
        String payType = null;

        // An absent or empty company_order_num parameter skips the service entirely and leads to
        // the body is null reply below.
        if (callbackEntity != null && !Strings.isNullOrEmpty(callbackEntity.getCompanyOrderNum())) {

            if (callbackEntity != null && "56".equals(callbackEntity.getDepositMode())) {
                payType = "G_PAY_USDT_KEY";        // 56 is USDT coin
            }

            // These are two independent ifs, but one string cannot equal both literals, so at most
            // one assignment happens.
            if (callbackEntity != null && "38".equals(callbackEntity.getDepositMode())) {
                payType = "G_PAY_ZFB_ZYM_HH_KEY";        // 38 is Alipay
            }

            GPayDto dto;

            try {

                // The service's result is returned unchanged when it does not throw.
                dto = service.callback(callbackEntity, payType);

            } catch (Exception e) {
                log.error("request failed", e);
                // Any exception becomes a GPayDto holding both order numbers from the request, 0
                // and system_error, so the provider gets a body instead of an error status.
                dto = new GPayDto(callbackEntity.getCompanyOrderNum(), callbackEntity.getMownecumOrderNum(), 0, "system_error");
            }

            return dto;
        }

        // Reached only when the company order number is missing or empty. Both order fields in the
        // reply are empty strings.
        return new GPayDto("", "", 0, "body is null");
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // pickup and error share one redirect and accept only GET.
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

    /**
     * Copies fifteen request parameters, looked up by their snake_case names, onto a new entity.
     * getParameter covers query strings and URL-encoded form bodies, and any absent parameter
     * stays null on the entity.
     */
    private GPayCallbackEntity getGPayCallbackEntity(HttpServletRequest request) {

        final GPayCallbackEntity callbackEntity = new GPayCallbackEntity();
        callbackEntity.setPayTime(request.getParameter("pay_time"));
        callbackEntity.setBankId(request.getParameter("bank_id"));
        callbackEntity.setAmount(request.getParameter("amount"));
        callbackEntity.setCompanyOrderNum(request.getParameter("company_order_num"));
        callbackEntity.setMownecumOrderNum(request.getParameter("mownecum_order_num"));
        callbackEntity.setPayCardNum(request.getParameter("pay_card_num"));
        callbackEntity.setPayCardName(request.getParameter("pay_card_name"));
        callbackEntity.setChannel(request.getParameter("channel"));
        callbackEntity.setArea(request.getParameter("area"));
        callbackEntity.setFee(request.getParameter("fee"));
        callbackEntity.setTransactionCharge(request.getParameter("transaction_charge"));
        callbackEntity.setKey(request.getParameter("key"));
        // deposit_mode holds the value the callback later compares with 56 and 38 to choose the
        // channel key.
        callbackEntity.setDepositMode(request.getParameter("deposit_mode"));
        callbackEntity.setBaseInfo(request.getParameter("base_info"));
        callbackEntity.setOperatingTime(request.getParameter("operating_time"));
        return callbackEntity;
    }
}
