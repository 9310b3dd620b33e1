/*
 * Handles Praxis deposits under /praxis. The two pay routes differ only in whether an activity
 * segment is present. Both go through payCall: validation, then a deposit record keyed
 * PRAXIS_PAY_KEY, then a URL from PraxisService returned in a PayDto. The callback route reads its
 * signature from the Gt-Authentication header and stores it in the body map before the service
 * sees it. If that header is missing, the route answers directly with a status map.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.PraxisService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;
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

/**
 * Praxis 支付相关
 *
 **/
@RestController
@RequestMapping(value = "/praxis")
public class PraxisController extends BasePayCloseFunctionController {

    @Autowired
    private PraxisService service;

    /**
     * Spring binds the activity segment as an int, so a non-numeric value fails binding before
     * this method runs.
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable(value = "login") Long login,
                             @PathVariable(value = "amount") BigDecimal amount,
                             @PathVariable(value = "activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request
    ) throws Exception{
        return this.payCall(login, amount, activity, entity, infoEntity, request);
    }

    @RequestMapping(value = "/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable(value = "login") Long login,
                             @PathVariable(value = "amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request
    ) throws Exception{
        // The route without an activity segment always sends 0, so payCall treats both routes
        // alike.
        return this.payCall(login, amount, 0, entity, infoEntity, request);
    }

    private BaseResultDto payCall(
            Long login,
            BigDecimal amount,
            int activity,
            FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request) throws Exception {
        // An exception thrown here stops the request before any deposit record is built or the
        // service is called.
        this.validated(login, amount, infoEntity);
        // This builder call has no bank code argument, unlike the bankCode routes in the other
        // controllers.
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login,
                amount, "PRAXIS_PAY_KEY", activity, entity, request);
        String url = service.pay(financeDepositSaveEntity);
        // The service returns a URL, wrapped with 1 as the first PayDto argument, matching the
        // other URL-returning controllers.
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback", produces = {"text/html;charset=UTF-8"})
    public Map<String, Object> callback(@RequestBody Map<String, String> callbackEntity,
                                        HttpServletRequest request) throws Exception {
        // The signature comes only from this header, never from the body, so the header must be
        // present for the service to receive one.
        String sign = request.getHeader("Gt-Authentication");
        // A null or empty header returns early and the service is never called.
        if (Strings.isNullOrEmpty(sign)){
            Map<String,Object> mapResult = new HashMap<>(4);
            // Epoch milliseconds become whole seconds by integer division, so 12345999 ms gives
            // 12345.
            mapResult.put("timestamp",new Date().getTime() / 1000);
            // The status value 1 is returned only on this path; every other reply comes from the
            // service.
            mapResult.put("status",1);
            mapResult.put("description"," Gt-Authentication is null");
            return mapResult;
        }
        // The header value is added under the key "sign", so the service reads body fields and
        // signature from one map. A body field already named sign is overwritten.
        callbackEntity.put("sign",sign);
        // The map the service builds is returned unchanged as the response.
        return service.callback(callbackEntity);
    }

    /**
     * 存款状态页面
     */
    @RequestMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }

    /**
     * 存款状态页面
     */
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

}
