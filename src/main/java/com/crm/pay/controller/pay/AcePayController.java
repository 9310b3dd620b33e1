package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.AcePayCallbackEntity;
import com.crm.pay.service.AcePayService;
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
 * The ace payment controller
 *
 */
@RestController
@RequestMapping("/ace")
public class AcePayController extends BasePayCloseFunctionController {

    @Autowired
    private AcePayService service;


    /**
     * The user requests a deposit without an activity.
     * @param login         Login Id
     * @param amount        Deposit amounts
     * @param bankCode      Deposit method
     * @param entity        Additional information
     * @param infoEntity    Custom information
     * @param request       Http request
     * @return              BaseResultDto
     * @throws Exception    Exception
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {

        return this.payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    /**
     * Users make a campaign deposit.
     * @param login         Login Id
     * @param amount        Deposit amounts
     * @param bankCode      Deposit method
     * @param activity      Activity Id
     * @param entity        Additional information
     * @param infoEntity    Custom information
     * @param request       Http request
     * @return              BaseResultDto
     * @throws Exception    Exception
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {

        return this.payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * ace pay interface call
     * @param login         Login Id
     * @param amount        Deposit amounts
     * @param bankCode      Deposit method
     * @param activity      Activity Id
     * @param entity        Additional information
     * @param infoEntity    Custom information
     * @param request       Http request
     * @return              BaseResultDto
     * @throws Exception    Exception
     */
    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  String bankCode,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {

        this.validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(
                login,
                amount,
                bankCode,
                "ACE_PAY",
                activity,
                entity,
                request
        );

        String url = this.service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }


    /**
     * ace pay callback
     * @param callbackEntity    request information
     * @param response          http response
     * @throws Exception        Exception
     */
    @RequestMapping("/callback")
    public void callback(AcePayCallbackEntity callbackEntity, HttpServletResponse response) throws Exception {
        this.service.callback(callbackEntity);

        this.sendRedirect(response);
    }

    /**
     * ace pay pick up
     * @param response          http response
     * @throws Exception        Exception
     * @throws PayValidatedException  pay validated exception
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {

        this.sendRedirect(response);
    }

    /**
     * ace pay error
     * @param response          http response
     * @throws Exception        Exception
     */
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }
}
