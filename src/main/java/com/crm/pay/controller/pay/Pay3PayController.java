/*
 * Exposes the HTTP endpoints for one payment channel: deposit creation, deposit and withdrawal
 * result callbacks, withdrawal info and submission, and landing pages. A deposit request is
 * validated, turned into a deposit entity built from the path values and request body, and passed
 * to the channel service. The service returns a URL, which goes back to the caller wrapped in a
 * PayDto. Callbacks hand the parsed callback entity to the service and then redirect through the
 * inherited sendRedirect. Customer and agent withdrawal callbacks share two service methods, told
 * apart by a leading 1 or 2.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.Pay3PayCallbackEntity;
import com.crm.pay.service.Pay3PayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawPay3payEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.google.common.base.Strings;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pay3pay")
public class Pay3PayController extends BasePayCloseFunctionController {
    private static final Logger log = Logger.getLogger(Pay3PayController.class);

    @Autowired
    private Pay3PayService service;

    /**
     * Deposit without an activity path segment; it delegates with activity 0 so both deposit
     * routes share one flow.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity,
                             HttpServletRequest request, InfoEntity infoEntity) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    /**
     * Same deposit flow, with the activity value taken from the last path segment.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity, HttpServletRequest request, InfoEntity infoEntity) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * The order matters: validation runs before the deposit entity is built, and the entity must
     * be built before the service call because the service works only from it. bankCode is passed
     * through from the path unchanged, and "PAY3_PAY_KEY" is the fixed key argument this channel
     * supplies.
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
                bankCode, "PAY3_PAY_KEY",
                activity, entity, request
        );

        //调用接口
        String url = service.pay(financeDepositSaveEntity);

        PayDto payDto = new PayDto(1, url);

        // Any URL from the service that does not begin with the channel's wallet address is
        // answered with an error instead of being sent to the client. The deposit entity has
        // already been built and the service already called by this point.
        if (!payDto.getResult().startsWith("https://wallet.pay3.app")) {
            return BaseResultDto.error("Channel Maintenance");
        }

        return BaseResultDto.success(payDto);
    }

    /**
     * The GET callback only redirects; its bound callback entity is not passed to the service, so
     * only the POST callback processes a result.
     */
    @GetMapping("/callback")
    public void callbackGet(Pay3PayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        //后置跳转
        sendRedirect(response);
    }

    /**
     * The service processes the posted result before the redirect, so an exception from the
     * service ends the request without redirecting.
     */
    @PostMapping("/callback")
    public void callbackPost(@RequestBody Pay3PayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        //处理
        service.callbackPost(callbackEntity);

        //后置跳转
        sendRedirect(response);
    }

    /******************************************************************
     * 提款
     ******************************************************************/
    @PostMapping("/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity) throws Exception {
        // A missing or empty pay type is rejected with "info_not_found" before the service is
        // consulted; Guava's check treats null and "" alike.
        if (Strings.isNullOrEmpty(entity.getPayType())) {
            return BaseResultDto.error("info_not_found");
        }
        return BaseResultDto.success(service.withdrawInfo(entity));
    }

    @PostMapping("/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawPay3payEntity entity) throws Exception {
        // Same pay-type guard as withdrawInfo. On success, the service's returned string is
        // wrapped in a PayDto the same way a deposit URL is.
        if (Strings.isNullOrEmpty(entity.getPayType())) {
            return BaseResultDto.error("info_not_found");
        }
        String url = service.withdraw(entity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /******************************************************************
     * 提款处理结果回调
     ******************************************************************/
    @GetMapping("/withdraw/callback")
    public void withdrawCallbackGet(Pay3PayCallbackEntity entity, HttpServletResponse response) throws Exception {
        // 1 marks the customer withdrawal route; the agent callbacks below pass 2 to the same
        // service methods.
        service.withdrawCallbackGet(1, entity);
        sendRedirect(response);
    }

    @PostMapping("/withdraw/callback")
    public void withdrawCallbackPost(@RequestBody Pay3PayCallbackEntity entity, HttpServletResponse response) throws Exception {
        service.withdrawCallbackPost(1, entity);
        sendRedirect(response);
    }

    /******************************************************************
     * 代理提款回调
     ******************************************************************/
    @GetMapping("/agent/withdraw/callback")
    public void agentWithdrawCallbackGet(Pay3PayCallbackEntity entity, HttpServletResponse response) throws Exception {
        // Agent variant of the GET withdrawal callback, passing 2 so the service can tell it apart
        // from the customer route.
        service.withdrawCallbackGet(2, entity);
        sendRedirect(response);
    }

    @PostMapping("/agent/withdraw/callback")
    public void agentWithdrawCallbackPOST(@RequestBody Pay3PayCallbackEntity entity, HttpServletResponse response) throws Exception {
        // Agent variant of the POST withdrawal callback; the redirect is sent only if the service
        // returns normally.
        service.withdrawCallbackPost(2, entity);
        sendRedirect(response);
    }

    /******************************************************************
     * 跳转页面
     ******************************************************************/
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // Both landing routes only redirect through the inherited sendRedirect, whichever path the
        // user arrives on.
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
