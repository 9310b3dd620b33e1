/*
 * Handles Vaultody deposits, withdrawals and their signed notifications under /vaultody through
 * VaultodyPayService. Deposits go through payCall, which validates the request, builds the deposit
 * with the bank code and the key name VAULTODY_PAY_KEY, and returns the service's serial with
 * PayDto code 10. Both withdrawal routes refuse a request whose payType is null or empty before
 * the service is called. Both callbacks hand the raw body text and the x-signature header to the
 * service.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.VaultodyPayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawVaultodyPayEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.google.common.base.Strings;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/vaultody")
public class VaultodyPayController extends BasePayCloseFunctionController {

    @Autowired
    private VaultodyPayService service;

    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * With no activity segment, activity is 0. Otherwise this route is identical to the one above.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Any failure here shows up only as an exception, which stops the deposit before the
        // entity is built or the service is called.
        validated(login, amount, infoEntity);
        //拼接支付金额信息
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "VAULTODY_PAY_KEY", activity, entity, request);
        // The service returns a serial here, not a URL, and it goes back paired with code 10.
        String serial = service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(10, serial);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback")
    public BaseResultDto callback(@RequestBody String content, @RequestHeader("x-signature") String signature) throws Exception {
        try {
            return service.callback(content, signature);
        } catch (Exception e) {
            log.error("request failed", e);
            // Any exception from the service becomes an error result with the message system error
            // instead of propagating.
            return BaseResultDto.error("system error");
        }
    }

    //=========================代理提现开始=============================

    @PostMapping(value = "/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity) throws Exception {
        // A missing or empty payType stops the request here with info_not_found, and the service
        // is never asked.
        if (Strings.isNullOrEmpty(entity.getPayType())) {
            return BaseResultDto.error("info_not_found");
        }
        return BaseResultDto.success(service.withdrawInfo(entity));
    }

    @PostMapping(value = "/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawVaultodyPayEntity entity) throws Exception {
        // Same payType guard as withdrawInfo. A request that passes gets a success result with no
        // data.
        if (Strings.isNullOrEmpty(entity.getPayType())) {
            return BaseResultDto.error("info_not_found");
        }
        service.withdraw(entity);
        return BaseResultDto.success();
    }

    @RequestMapping(value = "/withdraw/callback")
    public BaseResultDto withdrawCallback(@RequestBody String content, @RequestHeader("x-signature") String signature) throws Exception {
        // There is no try/catch here, so an exception from withdrawCallback propagates to Spring's
        // error handling instead of becoming a system error result. Success is returned only after
        // the service returns.
        service.withdrawCallback(content, signature);
        return BaseResultDto.success();
    }

    //=========================代理提现结束=============================

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // Both pickup and error redirect through the inherited sendRedirect.
        sendRedirect(response);
    }

    //error
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
