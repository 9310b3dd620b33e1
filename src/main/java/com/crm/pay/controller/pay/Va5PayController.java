/*
 * Routes three 5pay deposit channels, VA, C2C and F2F, through one controller. Each channel has a
 * pay route with and without an activity segment, and each passes its own pay key, VA5_PAY_KEY_VA,
 * VA5_PAY_KEY_C2C or VA5_PAY_KEY_F2F, into the shared payCall. payCall validates, builds the
 * deposit record with that key, and returns the serial from Va5PayService in a PayDto of type 2.
 * Each channel's callback route binds the JSON body into a TreeMap and hands it to the service
 * with the same key that channel's pay routes use, so a notification is processed under the
 * channel it arrived on. pickup and error only redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.Va5PayService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;

import java.math.BigDecimal;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/5pay")
public class Va5PayController extends BasePayCloseFunctionController {

    @Autowired
    private Va5PayService service;

    /**
     * Without an activity segment the VA channel passes activity 0.
     */
    @RequestMapping("/va/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payVa(@PathVariable("login") Long login,
                               @PathVariable("amount") BigDecimal amount,
                               @PathVariable("bankCode") String bankCode,
                               @RequestBody FinanceDepositParameterEntity entity,
                               InfoEntity infoEntity,
                               HttpServletRequest request)throws Exception {

        return payCall(login, amount, bankCode, "VA5_PAY_KEY_VA", 0, entity, infoEntity, request);
    }

    /**
     * The path lists bankCode before activity while the parameters list activity first. Binding is
     * by the names given in PathVariable, so parameter order does not matter. For example,
     * /va/pay/7/100/ABC/3 gives login 7, amount 100, bankCode ABC and activity 3.
     */
    @RequestMapping("/va/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payVa(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("activity") int activity,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {


        return payCall(login, amount, bankCode, "VA5_PAY_KEY_VA", activity, entity, infoEntity, request);
    }

    /**
     * C2C channel, with the same shape as the VA routes but using VA5_PAY_KEY_C2C.
     */
    @RequestMapping("/c2c/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payC2c(@PathVariable("login") Long login,
                               @PathVariable("amount") BigDecimal amount,
                               @PathVariable("bankCode") String bankCode,
                               @RequestBody FinanceDepositParameterEntity entity,
                               InfoEntity infoEntity,
                               HttpServletRequest request)throws Exception {

        return payCall(login, amount, bankCode, "VA5_PAY_KEY_C2C", 0, entity, infoEntity, request);
    }

    @RequestMapping("/c2c/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payC2c(@PathVariable("login") Long login,
                              @PathVariable("amount") BigDecimal amount,
                              @PathVariable("activity") int activity,
                              @PathVariable("bankCode") String bankCode,
                              @RequestBody FinanceDepositParameterEntity entity,
                              InfoEntity infoEntity,
                              HttpServletRequest request) throws Exception {


        return payCall(login, amount, bankCode, "VA5_PAY_KEY_C2C", activity, entity, infoEntity, request);
    }

    /**
     * F2F channel using VA5_PAY_KEY_F2F, with activity fixed at 0 on this route.
     */
    @RequestMapping("/f2f/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto payF2f(@PathVariable("login") Long login,
                               @PathVariable("amount") BigDecimal amount,
                               @PathVariable("bankCode") String bankCode,
                               @RequestBody FinanceDepositParameterEntity entity,
                               InfoEntity infoEntity,
                               HttpServletRequest request)throws Exception {

        return payCall(login, amount, bankCode, "VA5_PAY_KEY_F2F", 0, entity, infoEntity, request);
    }

    @RequestMapping("/f2f/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto payF2f(@PathVariable("login") Long login,
                              @PathVariable("amount") BigDecimal amount,
                              @PathVariable("activity") int activity,
                              @PathVariable("bankCode") String bankCode,
                              @RequestBody FinanceDepositParameterEntity entity,
                              InfoEntity infoEntity,
                              HttpServletRequest request) throws Exception {


        return payCall(login, amount, bankCode, "VA5_PAY_KEY_F2F", activity, entity, infoEntity, request);
    }

    /**
     * Single body for all six pay routes. payType is the only value that separates the channels,
     * so all channels share the same validation, record building and response shape. validated
     * runs first, so a rejected request builds no record and makes no service call.
     */
    private BaseResultDto payCall(Long login,
                             BigDecimal amount,
                             String bankCode,
                             String payType,
                             int activity,
                             FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        validated(login, amount, infoEntity);

        FinanceDepositAddEntity financeDepositSaveEntity =
                getFinanceDepositSaveEntity(login, amount, bankCode, payType, activity, entity, request);

        String serial = service.pay(financeDepositSaveEntity);

        PayDto payDto = new PayDto(2, serial);

        return BaseResultDto.success(payDto);
    }

    /**
     * The body is collected into a TreeMap, which keeps keys in natural String order. Iterating it
     * therefore yields the fields in that order whatever order the gateway sent them in. The key
     * passed is the same one payVa uses.
     */
    @RequestMapping(value = "/va/callback", produces = {MediaType.TEXT_HTML_VALUE})
    @ResponseBody
    public String callbackVa(@RequestBody TreeMap<String, String> callbackEntity) throws Exception {
        service.callback(callbackEntity, "VA5_PAY_KEY_VA");

        // SUCCESS is returned only after the service returns normally; a thrown exception leaves
        // this route without it.
        return "SUCCESS";
    }

    @RequestMapping(value = "/c2c/callback", produces = {MediaType.TEXT_HTML_VALUE})
    @ResponseBody
    public String callbackC2c(@RequestBody TreeMap<String, String> callbackEntity) throws Exception {
        service.callback(callbackEntity, "VA5_PAY_KEY_C2C");

        return "SUCCESS";
    }

    @RequestMapping(value = "/f2f/callback", produces = {MediaType.TEXT_HTML_VALUE})
    @ResponseBody
    public String callbackF2f(@RequestBody TreeMap<String, String> callbackEntity) throws Exception {
        service.callback(callbackEntity, "VA5_PAY_KEY_F2F");

        return "SUCCESS";
    }

    /**
     * Unlike the pickup and error routes of the other controllers here, these use a plain
     * RequestMapping, so they answer any HTTP method rather than only GET.
     */
    @RequestMapping("/pickup")
    public void pickup(HttpServletResponse response)throws Exception, PayValidatedException {
        sendRedirect(response);
    }

    @RequestMapping("/error")
    public void error(HttpServletResponse response)throws Exception{
        sendRedirect(response);
    }

}
