package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.alpha.AlphaCallbackEntity;
import com.crm.pay.service.AlphaService;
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
 * The alpha payment controller
 *
 */
@RestController
@RequestMapping("/alpha")
public class AlphaPayController extends BasePayCloseFunctionController {

    @Autowired
    private AlphaService service;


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
     * Alpha payment interface call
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
        // get finance deposit save entity
        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(
                login,
                amount,
                bankCode,
                "ALPHA_PAY",
                activity,
                entity,
                request
        );
        String url = this.service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }


    /**
     * Alpha payment callback, verified with the processing key and signature headers
     * @param callbackEntity    request information
     * @param httpRequest       http request
     * @param httpResponse      http response
     * @throws Exception        Exception
     */
    @RequestMapping("/callback")
    public void callback(@RequestBody AlphaCallbackEntity callbackEntity,
                         HttpServletRequest httpRequest,
                         HttpServletResponse httpResponse) throws Exception {

        String publicKey = (String) httpRequest.getHeaders("X-Processing-Key").nextElement();
        String signature = (String) httpRequest.getHeaders("X-Processing-Signature").nextElement();

        this.service.callback(callbackEntity, publicKey, signature);

        this.sendRedirect(httpResponse);
    }


    /**
     * Alpha payment result page jump
     * @param response          http response
     * @throws Exception        Exception
     * @throws PayValidatedException    pay validated exception
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }
    /**
     * Alpha payment result page jump error
     * @param response            HttpServletResponse
     * @throws Exception          Exception
     */
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }
}
