/*
 * Starts Nace bank deposits and verifies their webhooks. A pay request is validated and built into
 * a deposit record with the path bank code and "NACE_PAY". NaceService receives the record, and
 * the URL it returns goes back to the client under code 1. The callback needs a non-empty
 * signature header and passes the raw body with it to the service; its failures are reported as
 * HTTP 400 and are never rethrown. Pickup and error only redirect the browser.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.NaceService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.google.common.base.Strings;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/nace")
public class NaceController extends BasePayCloseFunctionController {

    @Autowired
    private NaceService service;

    /**
     * The path bank code is passed through unchanged; the shorter form uses activity 0.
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
     * validated runs before the record is built; if it throws, the service is not called.
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, String bankCode, int activity, FinanceDepositParameterEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {

        validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, bankCode, "NACE_PAY", activity, entity, request);

        String url = service.pay(financeDepositSaveEntity);

        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping("/callback")
    public void callback(@RequestBody String body, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // A missing signature header shows up as an empty enumeration, and the request gets 400
        // with an empty reply and no exception.
        if (!request.getHeaders("signature").hasMoreElements()) {
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            return;
        }

        // The headers are fetched again and only the first value is used, so any further signature
        // headers are ignored.
        String sign = (String) request.getHeaders("signature").nextElement();
        if (Strings.isNullOrEmpty(sign)) {
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            return;
        }
        // Any exception from the service is logged and turned into 400 without being rethrown, so
        // the provider sees a failed status but no error body. On success this method sets no
        // status.
        try {
            service.callback(body, sign);
        }
        catch (Exception e) {
            log.error("request failed", e);
            response.setStatus(HttpStatus.BAD_REQUEST.value());
        }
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
