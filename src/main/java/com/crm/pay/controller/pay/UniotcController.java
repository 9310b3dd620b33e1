/*
 * Connects the Uniotc deposit flow to HTTP. Unlike the other gateway controllers here, its pay
 * routes carry no bank code, so payCall uses the getFinanceDepositSaveEntity overload that takes
 * only the UNIOTC_TYPE_KEY pay key. It validates first, then returns the URL from UniotcService
 * inside a PayDto of type 1. The callback accepts POST only, binds the JSON body to
 * UniotcCallbackEntity, and answers with plain text success once the service returns.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.UniotcCallbackEntity;
import com.crm.pay.service.UniotcService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/uniotc")
public class UniotcController extends BasePayCloseFunctionController {

    @Autowired
    private UniotcService service;

    /**
     * Activity defaults to 0 for this route.
     */
    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request)throws Exception {

        return payCall(login, amount, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * The order matters because validated may throw before the deposit record is built. Invalid
     * login, amount or customer info therefore never reaches the service.
     */
    private BaseResultDto payCall(Long login,
                             BigDecimal amount,
                             int activity,
                             FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);

        FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(login, amount, "UNIOTC_TYPE_KEY", activity, entity, request);

        String url = service.pay(balanceSaveEntity);

        PayDto payDto = new PayDto(1, url);

        return BaseResultDto.success(payDto);
    }

    /**
     * Restricted to POST, while the pay routes accept any method because they use a plain
     * RequestMapping.
     */
    @PostMapping(value = "/callback", produces = {MediaType.TEXT_HTML_VALUE})
    public String callback(@RequestBody UniotcCallbackEntity callbackEntity)throws Exception {

        service.callback(callbackEntity);

        // Reached only when service.callback returns normally; an exception skips this
        // acknowledgment.
        return "success";
    }

    /**
     * pickup and error both end in the same inherited redirect and read nothing from the request.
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
