/*
 * Handles the HY routes under /hy in two parallel sets: plain routes that use the key "HY_PAY_KEY"
 * and /hc routes that use "HY_PAY_KEY_HC". Each deposit overload goes through payCall or
 * payHcCall. These validate the request, build a FinanceDepositAddEntity with a bank code and the
 * set's key through the inherited getFinanceDepositSaveEntity, and return the URL from
 * HyPayService.pay. In the callbacks, the body is taken as a raw string and parsed with fastjson.
 * The ACCESS-SIGN and ACCESS-TIMESTAMP headers are copied onto the entity before the service sees
 * it. No withdrawal routes are mapped here.
 */
package com.crm.pay.controller.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.HyPayCallbackEntity;
import com.crm.pay.service.HyPayService;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/hy")
public class HYPayController extends BasePayCloseFunctionController {
    /**
     * Used only by the two callbacks to record the headers and the parsed entity.
     */
    private static final Logger log = LoggerFactory.getLogger(HYPayController.class);
    @Autowired
    private HyPayService service;

    /**
     * Deposit without an activity segment: /pay/1001/50/ABC becomes payCall(1001, 50, "ABC", 0,
     * ...).
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * validated runs before anything is built, so if it throws the service is never called. The
     * returned URL is wrapped in a PayDto with the constant 1.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "HY_PAY_KEY",
                activity, entity, request);
        String url = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @PostMapping(value = "/callback")
    public String callback(@RequestHeader("ACCESS-SIGN") String accessSign,
                           @RequestHeader("ACCESS-TIMESTAMP") String timestamp,
                           @RequestBody String body,
                           HttpServletResponse response) throws Exception {
        HyPayCallbackEntity callbackEntity = JSON.parseObject(body, HyPayCallbackEntity.class);
        log.error("sign:" + accessSign + ",timestamp:" + timestamp + ",callbackEntity:" + callbackEntity);
        // The service is called only when the sign header is non-empty and the parsed entity is
        // non-null. Otherwise, for example when the body parses to null, the reply is "fail" and
        // nothing is processed.
        if (!Strings.isNullOrEmpty(accessSign) && !ObjectUtils.isEmpty(callbackEntity)) {
            // Sign and timestamp arrive in headers, not in the body, so they are copied onto the
            // entity here before service.callback receives it.
            callbackEntity.setSign(accessSign);
            callbackEntity.setTimestamp(timestamp);
            return service.callback(callbackEntity, "HY_PAY_KEY");
        }
        return "fail";
    }

    /**
     * The /hc deposit routes mirror the plain ones; only the key used in payHcCall differs.
     */
    @RequestMapping("/hc/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto hcPay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payHcCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/hc/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto hcPay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payHcCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * Same steps as payCall but with the key "HY_PAY_KEY_HC", so deposits here are built and paid
     * against that key instead.
     */
    private BaseResultDto payHcCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {

        validated(login, amount, infoEntity);
        FinanceDepositAddEntity  financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "HY_PAY_KEY_HC",
                activity, entity, request);
        String url = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * Same parsing, header check and copying as callback; only the key passed to the service
     * differs.
     */
    @PostMapping(value = "/hc/callback")
    public String hcCallback(@RequestHeader("ACCESS-SIGN") String accessSign,
                           @RequestHeader("ACCESS-TIMESTAMP") String timestamp,
                           @RequestBody String body,
                           HttpServletResponse response) throws Exception {
        HyPayCallbackEntity callbackEntity = JSON.parseObject(body, HyPayCallbackEntity.class);
        log.error("sign:" + accessSign + ",timestamp:" + timestamp + ",callbackEntity:" + callbackEntity);
        if (!Strings.isNullOrEmpty(accessSign) && !ObjectUtils.isEmpty(callbackEntity)) {
            callbackEntity.setSign(accessSign);
            callbackEntity.setTimestamp(timestamp);
            return service.callback(callbackEntity, "HY_PAY_KEY_HC");
        }
        return "fail";
    }

    /**
     * pickup and error share the inherited sendRedirect.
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
