/*
 * Handles deposits for the Chip channel. The pay mappings validate the request, build a deposit
 * record keyed by CHIP_PAY_KEY and return the URL that ChipService gives back. Unlike the sibling
 * channels, this service also receives the InfoEntity. The callback reads a JSON body and answers
 * with a ChipCallbackResponseDto instead of a redirect, while pickup and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.dto.chip.ChipCallbackResponseDto;
import com.crm.pay.entity.callback.ChipCallbackEntity;
import com.crm.pay.service.ChipService;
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

/**
 * Chip
 *
 */
@RestController
@RequestMapping("/chip")
public class ChipController extends BasePayCloseFunctionController {

    @Autowired
    private ChipService service;

    /**
     * Without an activity segment, activity 0 is passed, so /chip/pay/1001/50 matches
     * /chip/pay/1001/50/0.
     */
    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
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
     * The order is fixed: validation first, then the record is built, then the service is called.
     * Any failure stops the chain and propagates before a PayDto exists.
     */
    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);
        // There is no bank code in this channel's URL, so the key string fills both the third and
        // fourth arguments.
        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, "CHIP_PAY_KEY", "CHIP_PAY_KEY", activity, entity, request);
        // The service gets the InfoEntity as well as the built record, so anything it needs from
        // it must come from this call.
        String url = this.service.pay(financeDepositSaveEntity, infoEntity);

        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping("/callback")
    public ChipCallbackResponseDto callback(@RequestBody ChipCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        this.service.callback(callbackEntity);

        // The object carrying 200 and an empty string is built only after service.callback
        // returns. If the service throws, the exception propagates and this object is never
        // returned.
        return new ChipCallbackResponseDto(200, "");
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
