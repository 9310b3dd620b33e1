/*
 * Handles deposits for the CWG channel, where the URL carries a bank code and optionally an
 * activity. Both pay mappings lead into payCall, which validates the request, builds a deposit
 * record from the bank code and CWG_PAY_KEY, and returns the URL from CwgPayService in a PayDto.
 * The callback passes the raw body map to the service and replies with plain text "SUCCESS".
 * Pickup and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.CwgPayService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/cwg")
public class CwgPayController extends BasePayCloseFunctionController {

    @Autowired
    private CwgPayService service;


    /**
     * This four-segment form is declared before the three-segment one, but Spring matches by path
     * pattern, so declaration order does not matter.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * Without an activity segment, activity 0 is passed. For example, /cwg/pay/1001/50/ABC behaves
     * like /cwg/pay/1001/50/ABC/0.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }


    /**
     * Validation runs first, so a request it rejects never builds a record or calls the service.
     */
    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  String bankCode,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);
        // The bank code from the URL fills the third argument and CWG_PAY_KEY the fourth.
        FinanceDepositAddEntity financeDepositSaveEntity = this.getFinanceDepositSaveEntity(login, amount, bankCode, "CWG_PAY_KEY", activity, entity, request);
        String url = this.service.pay(financeDepositSaveEntity);

        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * The body is read as a map of strings to strings and handed over unchanged, so parsing and
     * checking the fields is left to the service.
     */
    @RequestMapping(value = "/callback", produces = "text/html;charset=UTF-8")
    public String callback(@RequestBody Map<String, String> map, HttpServletResponse response) throws Exception {
        this.service.callback(map);
        // "SUCCESS" is written as text/html only after the service returns. If service.callback
        // throws, the exception propagates and "SUCCESS" is never sent.
        return "SUCCESS";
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
