/*
 * Follows the same deposit flow as Otc365CnController, but under /otc/365/cn/v2 and backed by
 * Otc365CnV2Service. payCall validates, builds a deposit entity tagged OTC_365_CN_V2_PAY_KEY with
 * the caller's bankCode and activity, and wraps the service's URL in a success result. Callbacks
 * arrive as a free-form string map. The service answers with the same Otc365CnCallbackResponseDto
 * type the first controller uses, and that DTO is returned as the body.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.dto.callback.otc365.cn.Otc365CnCallbackResponseDto;
import com.crm.pay.service.Otc365CnV2Service;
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

@RestController
@RequestMapping(value = "/otc/365/cn/v2")
public class Otc365CnV2Controller extends BasePayCloseFunctionController {

    @Autowired
    private Otc365CnV2Service service;

    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    /**
     * The overload without an activity segment passes 0. Otherwise both routes do the same thing.
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * If validated throws, no deposit entity is built and the V2 service is not called.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        this.validated(login, amount, infoEntity);

        // This passes a different pay-type string from the first controller's OTC_365_CN_PAY_KEY.
        // Bank code and activity still come from the path.
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode,
                "OTC_365_CN_V2_PAY_KEY",
                activity, entity, request);

        String url = service.pay(financeDepositSaveEntity, infoEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * The body is bound to Map<String, String> rather than to a typed entity, so any field names
     * are accepted and handed over as they are. Reading and checking the fields happens only
     * inside Otc365CnV2Service.
     */
    @RequestMapping(value = "/callback")
    public Otc365CnCallbackResponseDto callback(@RequestBody Map<String, String> callbackEntity, HttpServletResponse response) throws Exception {
        return service.callback(callbackEntity);
    }

    @GetMapping(value = "/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }

    @GetMapping(value = "/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }
}
