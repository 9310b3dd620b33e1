/*
 * Exposes deposit, withdrawal, callback and landing-page endpoints for the Rivo channel. A deposit
 * is validated, built into a deposit entity from the path values and body, and passed to the
 * channel service, whose URL is returned in a PayDto. The callbacks return the service's string as
 * the response body and turn any exception into "fail", so the provider always gets a plain-text
 * answer. Both withdrawal callbacks use one service method, given 1 for customer withdrawals and 2
 * for agent withdrawals.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.RivoPayCallbackEntity;
import com.crm.pay.service.RivoPayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawRivoEntity;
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
@RequestMapping("/rivo")
public class RivoPayController extends BasePayCloseFunctionController {
    @Autowired
    private RivoPayService service;

    /**
     * Deposit without activity; it delegates with activity 0 so both deposit routes share payCall.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request, InfoEntity infoEntity) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    /**
     * Deposit with the activity taken from the last path segment.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity, HttpServletRequest request, InfoEntity infoEntity) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * Validation precedes building the deposit entity, and the entity must exist before the
     * service call, which takes only that entity. bankCode is passed through from the path, and
     * "RIVO_PAY_KEY" is the fixed key argument.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount,
                                  String bankCode, int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        //验证
        validated(login, amount, infoEntity);

        //保存到数据库
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(
                login, amount,
                bankCode, "RIVO_PAY_KEY",
                activity, entity, request
        );

        //调用接口
        String url = service.pay(financeDepositSaveEntity);

        // The service's URL is returned as given, with no prefix check.
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /******************************************************************
     * 提款
     ******************************************************************/
    @PostMapping("/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity) throws Exception {
        // The info request goes straight to the service with no pay-type guard.
        return BaseResultDto.success(service.withdrawInfo(entity));
    }

    @PostMapping("/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawRivoEntity entity) throws Exception {
        // Returns a bare success once the service returns; exceptions from the service propagate
        // to the caller.
        service.withdraw(entity);
        return BaseResultDto.success();
    }

    /**
     * Declaring text/html makes the returned string the raw response body. The callback data is
     * read from the request body, and the handler accepts any HTTP method.
     */
    @RequestMapping(value = "/callback", produces = {"text/html"})
    public String callback(@RequestBody RivoPayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        try {
            // Whatever the service returns is sent back unchanged; if the service throws, the
            // exception is not rethrown and "fail" is answered instead.
            return service.callback(callbackEntity);
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    /******************************************************************
     * 提款回调
     ******************************************************************/
    @RequestMapping("/withdraw/callback")
    public String withdrawCallback(@RequestBody RivoPayCallbackEntity entity) throws Exception {
        try {
            // 1 marks the customer withdrawal route; the agent route below passes 2 to the same
            // service method.
            return service.withdrawCallback(1, entity);
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    /******************************************************************
     * 代理提款回调
     ******************************************************************/
    @RequestMapping("/agent/withdraw/callback")
    public String agentWithdrawCallback(@RequestBody RivoPayCallbackEntity entity) throws Exception {
        try {
            // Agent variant of the withdrawal callback, with the same "fail" fallback when the
            // service throws.
            return service.withdrawCallback(2, entity);
        } catch (Exception e) {
            log.error("request failed", e);
            return "fail";
        }
    }

    /******************************************************************
     * 跳转页面
     ******************************************************************/
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // Both landing routes only redirect through the inherited sendRedirect.
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }

}
