/*
 * Serves two deposit flows under /exlink. The plain flow is keyed EXLINK_PAY_KEY and handled by
 * ExlinkPayService. The /digital flow also takes a bank code, is keyed EXLINK_DIGITAL_PAY_KEY and
 * is handled by ExlinkDigitalPayService. All four pay routes are overloads of pay, and the
 * compiler picks between the two payCall overloads by whether the third argument is an int
 * activity or a String bank code. Both callbacks delegate to their own service and turn any
 * exception into a fixed error map.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.ExlinkDigitalPayCallbackEntity;
import com.crm.pay.entity.callback.ExlinkPayCallbackEntity;
import com.crm.pay.service.ExlinkDigitalPayService;
import com.crm.pay.service.ExlinkPayService;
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

@RestController
@RequestMapping("/exlink")
public class ExlinkPayController extends BasePayCloseFunctionController {

    /**
     * Used only by the plain pay and callback routes.
     */
    @Autowired
    private ExlinkPayService service;

    /**
     * Used only by the /digital pay and callback routes, so each request touches exactly one of
     * the two services.
     */
    @Autowired
    private ExlinkDigitalPayService exlinkDigitalPayService;

    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request,
                             InfoEntity infoEntity) throws Exception {

        // Passes activity 0 so this route ends in the same payCall as the route with an activity
        // segment.
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request,
                             InfoEntity infoEntity) throws Exception {

        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * In the plain flow, validation runs first, then the six-argument builder with EXLINK_PAY_KEY,
     * so no bank code is passed. The plain service's string goes back to the client with 1 as the
     * PayDto's first argument.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {

        validated(login, amount, infoEntity);

        final FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, "EXLINK_PAY_KEY", activity, entity, request);

        final String url = service.pay(financeDepositSaveEntity);

        final PayDto payDto = new PayDto(1, url);

        return BaseResultDto.success(payDto);
    }

    /**
     * The body is read into ExlinkPayCallbackEntity, and the service's map is returned as the
     * response body when the service succeeds.
     */
    @RequestMapping("/callback")
    public Map<String, Object> callback(@RequestBody ExlinkPayCallbackEntity callbackEntity,
                                        HttpServletResponse response) throws Exception {
        try {
            return service.callback(callbackEntity);
        } catch (Exception e) {
            // Any exception, checked or not, is caught here and replaced by a four-entry map with
            // code 500, data null and success false. The method returns normally, so the caller
            // gets this body instead of an error status.
            log.error("exlink callback failed", e);
            final Map<String, Object> mapResult = new HashMap<>(4);
            mapResult.put("code", 500);
            mapResult.put("message", "system error");
            mapResult.put("data", null);
            mapResult.put("success", false);
            return mapResult;
        }
    }

    /**
     * This overload shares the name pay, but its String third parameter separates it from the
     * int-activity route. Spring tells them apart by the /digital path, and the compiler by
     * parameter type.
     */
    @RequestMapping("/digital/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request,
                             InfoEntity infoEntity) throws Exception {

        // Activity 0 is used when the digital path has no activity segment.
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/digital/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request,
                             InfoEntity infoEntity) throws Exception {

        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * In the digital flow, bankCode goes to the seven-argument builder together with
     * EXLINK_DIGITAL_PAY_KEY, and the digital service creates the order instead of the plain one.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {

        validated(login, amount, infoEntity);

        final FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "EXLINK_DIGITAL_PAY_KEY", activity, entity, request);

        // The string returned by the digital service goes back with 1 as the first argument, the
        // same as in the plain flow.
        final String url = exlinkDigitalPayService.pay(financeDepositSaveEntity);

        final PayDto payDto = new PayDto(1, url);

        return BaseResultDto.success(payDto);
    }

    @RequestMapping("/digital/callback")
    public Map<String, Object> callback(@RequestBody ExlinkDigitalPayCallbackEntity callbackEntity,
                                        HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {

        // The signature header is copied onto the entity before the service runs, so the service
        // can see it. A request without the header leaves it null, because getHeader returns null
        // for an absent header.
        callbackEntity.setSignature(request.getHeader("signature"));

        try {
            return exlinkDigitalPayService.callback(callbackEntity);
        } catch (Exception e) {
            // Error handling matches the plain callback: any exception becomes the same 500 map
            // with success false.
            log.error("exlink digital callback failed", e);
            final Map<String, Object> mapResult = new HashMap<>(4);
            mapResult.put("code", 500);
            mapResult.put("message", "system error");
            mapResult.put("data", null);
            mapResult.put("success", false);
            return mapResult;
        }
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
}
