/*
 * Starts HyperHashing deposits and receives their notifications. Both pay routes reach payCall,
 * which validates via the base class, builds a deposit record under HYPER_HASHING_PAY_TYPE and
 * returns the service's URL in a PayDto. The callback hands the raw request body to
 * HyperHashingService and reports the outcome as a short status string. Unlike callbacks that echo
 * the service's result, this one discards whatever the service produces and answers only by
 * whether it threw.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.HyperHashingService;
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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * HyperHashing
 */
@RestController
@RequestMapping("/hyper/hashing")
public class HyperHashingController extends BasePayCloseFunctionController {

    /**
     * HyperHashing
     */
    @Autowired
    private HyperHashingService service;

    /**
     * 充值
     *
     * @param login     会员ID
     * @param amount    金额
     * @param parameter 充值参数
     * @param request   request
     * @return 充值流水
     * @throws Exception Exception
     */
    @RequestMapping(value = "/pay/{login}/{amount}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @RequestBody FinanceDepositParameterEntity parameter, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Without an activity segment, 0 is passed as the activity value.
        return this.payCall(login, amount, 0, parameter, infoEntity, request);
    }

    /**
     * 充值
     *
     * @param login      会员ID
     * @param amount     金额
     * @param activity   是否活动充值
     * @param parameter  充值参数
     * @param infoEntity InfoEntity
     * @param request    request
     * @return 充值流水
     * @throws Exception Exception
     */
    @RequestMapping(value = "/pay/{login}/{amount}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login, @PathVariable("amount") BigDecimal amount, @PathVariable("activity") int activity, @RequestBody FinanceDepositParameterEntity parameter, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        return this.payCall(login, amount, activity, parameter, infoEntity, request);
    }

    /**
     * 充值
     *
     * @param login      会员ID
     * @param amount     金额
     * @param activity   是否活动充值
     * @param parameter  充值参数
     * @param infoEntity InfoEntity
     * @param request    request
     * @return 充值流水
     * @throws Exception Exception
     */
    private BaseResultDto payCall(Long login, BigDecimal amount, int activity, FinanceDepositParameterEntity parameter, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Validation comes first, so a throwing check prevents both the deposit entity and the
        // service call.
        super.validated(login, amount, infoEntity);
        final FinanceDepositAddEntity balanceSaveEntity = this.getFinanceDepositSaveEntity(login, amount, "HYPER_HASHING_PAY_TYPE", activity, parameter, request);
        // The service's returned string is used as the URL in the PayDto; the 1 before it is the
        // same for every request here.
        final String url = this.service.pay(balanceSaveEntity);
        final PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * 回调
     *
     * @param jsoncfn jsoncfn
     * @return 成功
     * @throws Exception Exception
     */
    @PostMapping(value = "/callback", produces = "text/html")
    public String callback(@RequestBody String jsoncfn) throws Exception {
        // The body is taken as an unparsed String, leaving all parsing to the service. The reply
        // is "0" when the service returns and "-1" when it throws any exception, so failures never
        // surface as HTTP errors.
        try {
            this.service.callback(jsoncfn);
            return "0";
        } catch (Exception e) {
            log.error("request failed", e);
            return "-1";
        }
    }

    /**
     * pickup and error both just call the inherited redirect, so they behave the same.
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {
        super.sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        super.sendRedirect(response);
    }
}
