/*
 * Starts Kubo bank deposits and handles their return. A pay request is validated and built into a
 * deposit record with the client-chosen bank code and "KUBO_PAY_TYPE_KEY". KuboService receives
 * the record, and the serial it returns goes back to the client under code 2. The provider's
 * callback is passed to the same service before the browser is redirected, and pickup and error
 * only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.kubo.KuboCallbackEntity;
import com.crm.pay.service.KuboService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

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
@RequestMapping("/kubo")
public class KuboController extends BasePayCloseFunctionController {

    @Autowired
    private KuboService service;

    /**
     * The path bank code becomes the record's bank code; the shorter form uses activity 0.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("bankCode") String bankCode, @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * validated runs first; if it throws, no record is built and the service is not called.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {

        validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, bankCode, "KUBO_PAY_TYPE_KEY", activity, entity, request);

        String serial = service.pay(financeDepositSaveEntity);

        // Code 2 carries a serial rather than a URL, unlike code 1 with a URL in
        // Long77PayController and NaceController.
        PayDto payDto = new PayDto(2, serial);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping("/callback")
    public void callback(KuboCallbackEntity callback, HttpServletResponse response) throws Exception {
        service.callback(callback);
        sendRedirect(response);
    }

    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
