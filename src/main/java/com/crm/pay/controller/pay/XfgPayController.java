/*
 * Exposes HTTP endpoints for one payment channel. It covers deposits, withdrawal queries and
 * payouts, the provider's deposit callback, and two browser landing pages, and it hands each piece
 * of work to XfgPayService. A deposit request first passes the inherited validation, then becomes
 * a deposit entity built by the base class, and the service turns that entity into a payment URL.
 * The callback always answers with a plain string, so a provider calling it never receives an
 * error page.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.XfgPayCallbackEntity;
import com.crm.pay.service.XfgPayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawXfgPayEntity;
import com.crm.rely.backend.exception.PayValidatedException;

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
@RequestMapping("/xfgpay")
public class XfgPayController extends BasePayCloseFunctionController {

    /**
     * Single service that carries every request in this controller; the controller itself keeps no
     * other state.
     */
    @Autowired
    private XfgPayService service;

    /**
     * customized amount
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request,
                             InfoEntity infoEntity) throws Exception {
        // When the path has no activity segment, activity 0 is passed, so both overloads share one
        // code path.
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request,
                             InfoEntity infoEntity) throws Exception {
        // Same as the shorter route, but the activity value comes from the final path segment.
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  String bankCode,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {

        // Runs before the deposit entity is built. If it throws, no deposit is prepared and the
        // service is never called.
        validated(login, amount, infoEntity);

        // The literal key string tells the inherited builder which channel configuration to use
        // for this deposit.
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(
                login, amount, bankCode, "XFG_PAY_KEY", activity, entity, request);

        // The service returns the URL the client should open to finish paying, and it is wrapped
        // unchanged in the response.
        String url = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);

        return BaseResultDto.success(payDto);
    }

    /**
     * remit info query
     */
    @PostMapping("/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity) throws Exception {
        // Whatever the service returns becomes the success payload. Exceptions propagate to the
        // caller.
        return BaseResultDto.success(service.withdrawInfo(entity));
    }

    /**
     * remit
     */
    @PostMapping("/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawXfgPayEntity entity) throws Exception {
        // Success is returned only if this call completes without throwing.
        service.withdraw(entity);
        return BaseResultDto.success();
    }

    /**
     * Deposit callback
     */
    @RequestMapping(value = "/callback", produces = "text/html")
    public String callback(XfgPayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        // Any exception from the service is logged and turned into the literal body "fail". When
        // there is no error, the service's own string is sent as text/html.
        try {
            return service.callback(callbackEntity);
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    /**
     * pick up page
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // Both landing pages run the same inherited redirect, so they differ only in their paths.
        sendRedirect(response);
    }

    /**
     * error page
     */
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
