/*
 * Creates FLASHEX_PAY deposits and acknowledges their callbacks. Both pay routes reach payCall,
 * which validates the caller and builds the deposit entity with the six-argument inherited
 * builder, so no bank code is passed. payCall then hands the entity to FlashExService and returns
 * the service's string in a PayDto. The callback passes the whole posted map to the same service
 * and answers with a plain-text SUCCESS, while pickup and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.FlashExService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;

import java.math.BigDecimal;
import java.util.Map;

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
@RequestMapping("/flash/ex")
public class FlashExController extends BasePayCloseFunctionController {

    /**
     * The only dependency, shared by the pay and callback routes.
     */
    @Autowired
    private FlashExService service;

    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {

        // Activity 0 is used when the route has no activity segment; otherwise this matches the
        // route below.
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

    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {

        // This must come before the builder and the service call, so a validation exception stops
        // the request before the service is reached.
        validated(login, amount, infoEntity);

        final FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(login, amount, "FLASHEX_PAY", activity, entity, request);

        // The string from the service goes back with 1 as the PayDto's first argument, and nothing
        // here catches the service's exceptions.
        final String url = service.pay(balanceSaveEntity);

        final PayDto payDto = new PayDto(1, url);

        return BaseResultDto.success(payDto);
    }

    /**
     * Only POST matches, unlike the pay routes, which accept any method. The produces value sets
     * the content type to text/html, so the bare string below is written as the body.
     */
    @PostMapping(value = "/callback", produces = "text/html")
    public String callback(@RequestBody Map<String, String> callbackEntity) throws Exception {

        // The map holds the posted fields as strings, and this controller adds nothing to it
        // before passing it on.
        service.callback(callbackEntity);

        // SUCCESS is sent only when the service returns normally. If the service throws, the
        // exception propagates and the provider receives an error instead.
        return "SUCCESS";
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {
        // pickup and error run the same redirect, and both accept only GET.
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
