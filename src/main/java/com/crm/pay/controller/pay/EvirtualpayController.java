/*
 * Exposes HTTP endpoints that start an Evirtualpay deposit, accept its callback and redirect the
 * browser afterwards. Both pay routes lead into payCall. payCall validates the caller, builds a
 * FinanceDepositAddEntity through the inherited builder under the EVIRTUALPAY_PAY_TYPE key, hands
 * it to EvirtualpayService and wraps the returned string in a PayDto. The callback route adds the
 * path's order number to the posted map before passing it to the same service. Pay and callback
 * share only that injected service and no controller state.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.EvirtualpayService;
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
 * the class for Evirtualpay，include pay、callback two domain
 *
 */
@RestController
@RequestMapping("/evirtualpay")
public class EvirtualpayController extends BasePayCloseFunctionController {

    /**
     * Injected by Spring and shared by every request to this controller. The controller holds no
     * other state, so concurrent requests interact only through what this service does.
     */
    @Autowired
    private EvirtualpayService service;

    /**
     * Evirtualpay order create, choice system set activity
     *
     * @param login       login
     * @param amount      amount
     * @param entity      input pay info
     * @param infoEntity  user operating system info
     * @param request     http request
     * @return BaseResultDto
     */
    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {

        // The route has no activity segment, so activity 0 is passed and both routes end in the
        // same payCall. A request to /pay/5/100 therefore behaves like /pay/5/100/0, and because
        // no HTTP method is set, any method matches.
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    /**
     * Evirtualpay order create , choice activities
     *
     * @param login      login
     * @param amount     amount
     * @param activity   activity
     * @param entity     input pay info
     * @param infoEntity user operating system info
     * @param request    http request
     * @return BaseResultDto
     */
    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {

        // The activity segment must convert to an int. If it does not, Spring rejects the request
        // before this method runs.
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * Evirtualpay order create public method
     *
     * @param login      login
     * @param amount     amount
     * @param activity   activity
     * @param entity     input pay info
     * @param infoEntity user operating system info
     * @param request    http request
     * @return BaseResultDto
     */
    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {

        // This runs first, so an exception thrown here ends the request before any deposit entity
        // is built or the service is called.
        validated(login, amount, infoEntity);

        // The literal key picks the pay type for the inherited builder. This six-argument form
        // takes no bank code.
        final FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, "EVIRTUALPAY_PAY_TYPE", activity, entity, request);

        // There is no catch here, so whatever the service throws leaves the endpoint unhandled by
        // this controller.
        final String serial = service.pay(financeDepositSaveEntity);

        // This controller passes 2 as the PayDto's first argument with the service's string, while
        // the other pay controllers in this package pass 1.
        final PayDto payDto = new PayDto(2, serial);

        return BaseResultDto.success(payDto);
    }

    /**
     * Evirtualpay deposit order callback
     *
     * @param callbackEntity CallbackEntity
     * @param merchantOrder  serial number
     */
    @RequestMapping("/callback/{merchantOrder}")
    public void callback(@RequestBody Map<String, String> callbackEntity,
                         @PathVariable("merchantOrder") String merchantOrder) throws Exception {

        // Map.put replaces any merchantOrder entry already in the body, so the path segment always
        // takes precedence over a posted value with that key.
        callbackEntity.put("merchantOrder", merchantOrder);
        // The method returns void, so on success the provider gets no body from this controller.
        // An exception from the service propagates instead.
        service.callback(callbackEntity);
    }

    /**
     * Evirtualpay deposit complete redirect
     *
     * @param response response
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // Only GET reaches this route. It does exactly what error does, and the redirect target
        // comes entirely from the inherited sendRedirect.
        sendRedirect(response);
    }

    /**
     * Evirtualpay deposit error redirect
     *
     * @param response response
     */
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        // This is the same single call as in pickup, so the success and failure return routes lead
        // to the same redirect.
        sendRedirect(response);
    }
}
