package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.AcepaymentCallbackEntity;
import com.crm.pay.service.AcepaymentService;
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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The acepayment controller
 *
 */
@RestController
@RequestMapping("/acepayment")
public class AcepaymentController extends BasePayCloseFunctionController {

    @Autowired
    private AcepaymentService service;

    /**
     *The user requests a deposit without an activity.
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
    public BaseResultDto payVa(@PathVariable("login") Long login,
                                   @PathVariable("amount") BigDecimal amount,
                                   @PathVariable("bankCode") String bankCode,
                                   @RequestBody FinanceDepositParameterEntity entity,
                                   InfoEntity infoEntity,
                                   HttpServletRequest request) throws Exception {


        return this.payCall(login, amount, bankCode, "ACCEPAYMENT_PAY_TYPE_KEY", 0, entity, infoEntity, request);
    }

    /**
     *Users make a campaign deposit.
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
    public BaseResultDto payVa(@PathVariable("login") Long login,
                                   @PathVariable("amount") BigDecimal amount,
                                   @PathVariable("activity") int activity,
                                   @PathVariable("bankCode") String bankCode,
                                   @RequestBody FinanceDepositParameterEntity entity,
                                   InfoEntity infoEntity,
                                   HttpServletRequest request) throws Exception {


        return this.payCall(login, amount, bankCode, "ACCEPAYMENT_PAY_TYPE_KEY", activity, entity, infoEntity, request);
    }

    /**
     * Acepayment interface call
     * @param login         Login Id
     * @param amount        Deposit amounts
     * @param bankCode      Deposit method
     * @param payType       Deposit method type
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
                                  String payType,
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
                payType,
                activity,
                entity,
                request
        );
        // pay
        String url = this.service.pay(financeDepositSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * acepayment callback data
     * @param callbackEntity        AcepaymentCallbackEntity
     * @return                      String
     * @throws Exception            Exception
     */
    @RequestMapping(value = "/callback", produces="text/html")
    @ResponseBody
    public String callbackVa(@RequestBody AcepaymentCallbackEntity callbackEntity) throws Exception {
        // callback
        this.service.callback(callbackEntity);

        return "success";
    }

    /**
     * acepayment payment result page jump
     * @param response           HttpServletResponse
     * @throws Exception         Exception
     * @throws PayValidatedException PayValidatedException
     */
    @RequestMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }

    /**
     * acepayment payment result page jump error
     * @param response           HttpServletResponse
     * @throws Exception         Exception
     */
    @RequestMapping("/error")
    public void error(HttpServletResponse response) throws Exception {

        this.sendRedirect(response);
    }
}
