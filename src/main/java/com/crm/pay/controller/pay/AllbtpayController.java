package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.AllbtpayCallbackEntity;
import com.crm.pay.service.AllbtpayService;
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
 * The allbtpay controller
 *
 */
@RestController
@RequestMapping("/allbt")
public class AllbtpayController extends BasePayCloseFunctionController {

    @Autowired
    private AllbtpayService service;

    /**
     * The user requests a deposit without an activity.
     * @param login         Login Id
     * @param amount        Deposit amounts
     * @param entity        Additional information
     * @param infoEntity    Custom information
     * @param request       Http request
     * @return              BaseResultDto
     * @throws Exception    Exception
     */
    @RequestMapping("/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {

        return this.payCall(login, amount, 0, entity, infoEntity, request);
    }

    /**
     * Users make a campaign deposit.
     * @param login         Login Id
     * @param amount        Deposit amounts
     * @param activity      Activity Id
     * @param entity        Additional information
     * @param infoEntity    Custom information
     * @param request       Http request
     * @return              BaseResultDto
     * @throws Exception    Exception
     */
    @RequestMapping("/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {

        return this.payCall(login, amount, activity, entity, infoEntity, request);
    }

    /**
     * ALLBT online payment call
     * @param login         Login Id
     * @param amount        Deposit amounts
     * @param activity      Activity Id
     * @param entity        Additional information
     * @param infoEntity    Custom information
     * @param request       Http request
     * @return              BaseResultDto
     * @throws Exception    Exception
     */
    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {

        this.validated(login, amount, infoEntity);
        // get finance deposit save entity
        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(
                login,
                amount,
                "ALLBT_PAY_TYPE",
                activity,
                entity,
                request
        );
        String serial = this.service.pay(financeDepositSaveEntity, infoEntity);
        PayDto payDto = new PayDto(2, serial);
        return BaseResultDto.success(payDto);
    }

    /**
     * allbtpay callback data
     * @param callback              AllbtpayCallbackEntity
     * @param response              HttpServletResponse
     * @return                      String
     * @throws Exception            Exception
     */
    @RequestMapping(value = "/callback", produces="text/html")
    public String callback(AllbtpayCallbackEntity callback, HttpServletResponse response) throws Exception {
        this.service.callback(callback);
        return "success";
    }

    /**
     * allbtpay payment result page jump
     * @param response           HttpServletResponse
     * @throws Exception         Exception
     * @throws PayValidatedException PayValidatedException
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }

    /**
     * allbtpay payment result page jump error
     * @param response           HttpServletResponse
     * @throws Exception         Exception
     */
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {

        this.sendRedirect(response);
    }
}
