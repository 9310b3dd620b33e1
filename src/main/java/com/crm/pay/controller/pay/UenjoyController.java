/*
 * Wires the UENJOY_PAY deposit flow to HTTP. Both pay routes call payCall, differing only in
 * whether activity is taken from the path or fixed at 0. payCall validates, builds the deposit
 * record with the UENJOY_PAY key, and returns the URL produced by UenjoyService wrapped in a
 * PayDto of type 1. The gateway callback is bound from a JSON body straight into
 * UenjoyCallbackEntity and passed to the service, while pickup and error only redirect through the
 * inherited sendRedirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.UenjoyCallbackEntity;
import com.crm.pay.service.UenjoyService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;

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
@RequestMapping("/uenjoy")
public class UenjoyController extends BasePayCloseFunctionController {

    @Autowired
    private UenjoyService service;

    /**
     * Route without an activity segment, so payCall receives activity 0.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request)throws Exception {

        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * validated runs before the record is built, so rejected input raises before the service is
     * reached. An exception from service.pay propagates out of this method, and no PayDto is
     * returned in that case.
     */
    private BaseResultDto payCall(Long login,
                             BigDecimal amount,
                             String bankCode,
                             int activity,
                             FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);

        FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "UENJOY_PAY", activity, entity, request);

        String url = service.pay(balanceSaveEntity);

        PayDto payDto = new PayDto(1, url);

        return BaseResultDto.success(payDto);
    }

    /**
     * Acknowledges with code 0 and SUCCESS once the service returns. Any exception from the
     * service escapes this method, so the gateway does not receive this acknowledgment in that
     * case.
     */
    @RequestMapping("/callback")
    public BaseResultDto callback(@RequestBody UenjoyCallbackEntity callbackEntity)throws Exception {

        service.callback(callbackEntity);

        return new BaseResultDto(0, "SUCCESS");
    }

    /**
     * Browser return after payment; nothing in the request is read here, only the redirect is
     * sent.
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response)throws Exception{
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response)throws Exception{
        sendRedirect(response);
    }
}
