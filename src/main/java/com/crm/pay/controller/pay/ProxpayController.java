/*
 * Exposes deposit, callback, withdrawal and landing-page endpoints for another payment channel. A
 * deposit is validated, turned into a deposit entity and sent to the channel service, whose
 * returned URL goes back in a PayDto. A single callback endpoint, mapped for every HTTP method,
 * hands the provider's parameters to the service and then redirects. Unlike the other channels,
 * this one takes no bank code from the path.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.prox.ProxpayCallbackEntity;
import com.crm.pay.service.ProxpayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawProxpayEntity;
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
@RequestMapping("/proxpay")
public class ProxpayController extends BasePayCloseFunctionController {
    @Autowired
    private ProxpayService service;

    /**
     * Deposit without an activity segment; activity defaults to 0 and the shared payCall does the
     * rest.
     */
    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    /**
     * Deposit with the activity taken from the last path segment.
     */
    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * Validation comes first, then the deposit entity is built, then the service is called with
     * that entity. "PROXPAY_PAY_TYPE" fills both the bank-code slot and the key slot, since this
     * route carries no bank code.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        //验证
        validated(login, amount, infoEntity);

        //保存到数据库
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(
                login, amount,
                "PROXPAY_PAY_TYPE", "PROXPAY_PAY_TYPE",
                activity, entity, request
        );

        //调用接口
        String url = service.pay(financeDepositSaveEntity);

        PayDto payDto = new PayDto(1, url);

        // The service's URL is returned as given; this channel applies no prefix check before
        // answering.
        return BaseResultDto.success(payDto);
    }

    @RequestMapping("/callback")
    public void callback(ProxpayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        //处理
        service.callback(callbackEntity);

        //后置跳转
        sendRedirect(response);
    }

    /******************************************************************
     * 提款
     ******************************************************************/
    @PostMapping("/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity) throws Exception {
        // No pay-type guard precedes the service call here, so an empty pay type reaches the
        // service unchanged.
        return BaseResultDto.success(service.withdrawInfo(entity));
    }

    @PostMapping("/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawProxpayEntity entity) throws Exception {
        // Returns a bare success once the service returns; any exception from the service
        // propagates instead of producing an error result.
        service.withdraw(entity);
        return BaseResultDto.success();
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
