package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.dto.anx.AnxResultDto;
import com.crm.pay.entity.callback.AnxCallbackEntity;
import com.crm.pay.service.AnxService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;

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
 *The anx controller
 *
 */
@RestController
@RequestMapping("/anx")
public class AnxController extends BasePayCloseFunctionController {

    @Autowired
    private AnxService service;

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
     * Anx payment interface call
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

        // 验证支付请求
        this.validated(login, amount, infoEntity);

        // 添加支付获取支付交易流水
        FinanceDepositAddEntity balanceSaveEntity = this.getFinanceDepositSaveEntity(
                login,
                amount,
                "ANX_PAY_KEY",
                activity,
                entity,
                request
        );

        String url = this.service.pay(balanceSaveEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * Anx payment callback
     * @param callbackEntity    request information
     * @return                  AnxResultDto
     * @throws Exception        Exception
     */
    @RequestMapping("/callback")
    public AnxResultDto callback(AnxCallbackEntity callbackEntity) throws Exception {

        return this.service.callback(callbackEntity);
    }

    /**
     * Anx payment result page skip
     * @param response          http response
     * @throws Exception        Exception
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {

        this.sendRedirect(response);
    }

    /**
     * Anx pay result page jump error
     * @param response          http response
     * @throws Exception        Exception
     */
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {

        this.sendRedirect(response);
    }
}
