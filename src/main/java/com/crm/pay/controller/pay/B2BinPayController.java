/*
 * Exposes the B2BINPAY deposit channel over HTTP. A pay request is validated, turned into a
 * deposit record by the base controller and handed to B2BinService, and the URL it returns goes
 * back to the client inside a PayDto. The gateway's notification arrives as flat form parameters
 * with bracketed keys. getCallback rebuilds these into a B2BinCallbackEntity with its transaction,
 * currency and sign sub-objects before the service processes it. The pickup and error routes both
 * fall through to the base-class redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.b2bin.B2BinPayCurrencyEntity;
import com.crm.pay.entity.b2bin.B2BinPaySignEntity;
import com.crm.pay.entity.b2bin.B2BinPayTransactionEntity;
import com.crm.pay.entity.callback.B2BinCallbackEntity;
import com.crm.pay.service.B2BinService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/b2bin")
public class B2BinPayController extends BasePayCloseFunctionController {

    /**
     * Does the gateway-specific work: pay returns the URL the client is sent to, and callback
     * consumes the parsed notification.
     */
    @Autowired
    private B2BinService service;

    /**
     * Route carrying an activity segment; the path values and the JSON body are forwarded
     * unchanged to payCall.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login")             Long                            login
                            ,@PathVariable("amount")            BigDecimal                      amount
                            ,@PathVariable("bankCode")          String                          bankCode
                            ,@PathVariable("activity")          int                             activity
                            ,@RequestBody                       FinanceDepositParameterEntity   entity
                            ,InfoEntity infoEntity
                            ,HttpServletRequest request
    ) throws Exception  {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    /**
     * Same route without the activity segment, so activity defaults to 0; /b2bin/pay/7/100/X
     * behaves like /b2bin/pay/7/100/X/0.
     */
    @RequestMapping("/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login")             Long                            login
                            ,@PathVariable("amount")            BigDecimal                      amount
                            ,@PathVariable("bankCode")          String                          bankCode
                            ,@RequestBody                       FinanceDepositParameterEntity   entity
                            ,InfoEntity infoEntity
                            ,HttpServletRequest request
    ) throws Exception  {
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long                                    login
                                 ,BigDecimal                              amount
                                 ,String                                  bankCode
                                 ,int                                     activity
                                 ,FinanceDepositParameterEntity           entity
                                 ,InfoEntity                         infoEntity
                                 ,HttpServletRequest                 request
    ) throws Exception {
        // validated runs first, so a rejected login, amount or customer info throws before any
        // deposit record is built or the service is called.
        validated(login, amount, infoEntity);
        // The literal B2BINPAY is passed as the channel code alongside bankCode and activity; the
        // V2 controller passes B2BINV2PAY, which keeps the two channels' deposits apart.
        FinanceDepositAddEntity balanceSaveEntity = getFinanceDepositSaveEntity(
                login
                ,amount
                ,bankCode
                ,"B2BINPAY"
                ,activity
                ,entity
                ,request);
        String url = service.pay(balanceSaveEntity);
        // Every pay route in these controllers builds the PayDto from 1 and the URL returned by
        // the service.
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    @RequestMapping(value = "/callback",produces = "text/html")
    public String callback(HttpServletRequest request) throws Exception {
        B2BinCallbackEntity callback = getCallback(request);
        service.callback(callback);
        return "OK"; //直接发送 OK
    }

    /**
     * Pickup and error share the same base-class redirect, and neither reads any request data.
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }

    /**
     * Rebuilds nested data from bracketed keys such as transactions[0][currency][iso]. Top-level
     * fields are copied as strings, and any absent parameter becomes null.
     */
    private B2BinCallbackEntity getCallback(HttpServletRequest request){
        B2BinCallbackEntity callbackEntity = new B2BinCallbackEntity();
        callbackEntity.setId(request.getParameter("id"));
        callbackEntity.setUrl(request.getParameter("url"));
        callbackEntity.setAddress(request.getParameter("address"));
        callbackEntity.setCreated(request.getParameter("created"));
        callbackEntity.setExpired(request.getParameter("expired"));
        callbackEntity.setStatus(request.getParameter("status"));
        callbackEntity.setTracking_id(request.getParameter("tracking_id"));
        callbackEntity.setCallback_url(request.getParameter("callback_url"));
        callbackEntity.setSuccess_url(request.getParameter("success_url"));
        callbackEntity.setError_url(request.getParameter("error_url"));
        callbackEntity.setAmount(request.getParameter("amount"));
        callbackEntity.setActual_amount(request.getParameter("actual_amount"));
        callbackEntity.setPow(request.getParameter("pow"));
        callbackEntity.setMessage(request.getParameter("message"));
        // Transactions are read by index from 0 upward until transactions[n][id] is missing or
        // empty. With ids at indexes 0 and 1 and none at 2, the list holds two entries. A gap
        // stops the reading, so an entry at index 3 after a missing index 2 is never read.
        List<B2BinPayTransactionEntity> transactions = new LinkedList<>();
        int num = 0;
        while (true){
            String id = request.getParameter("transactions[" + num + "][id]");
            if (Strings.isNullOrEmpty(id)){
                break;
            }

            B2BinPayTransactionEntity b2BinPayTransactionEntity = new B2BinPayTransactionEntity();
            b2BinPayTransactionEntity.setId(id);
            b2BinPayTransactionEntity.setBill_id(request.getParameter("transactions[" + num + "][bill_id]"));
            b2BinPayTransactionEntity.setCreated(request.getParameter("transactions[" + num + "][created]"));
            b2BinPayTransactionEntity.setAmount(request.getParameter("transactions[" + num + "][amount]"));
            b2BinPayTransactionEntity.setPow(request.getParameter("transactions[" + num + "][pow]"));
            b2BinPayTransactionEntity.setStatus(request.getParameter("transactions[" + num + "][status]"));
            b2BinPayTransactionEntity.setTransaction(request.getParameter("transactions[" + num + "][transaction]"));
            b2BinPayTransactionEntity.setType(request.getParameter("transactions[" + num + "][type]"));
            b2BinPayTransactionEntity.setTransfer_amount(request.getParameter("transactions[" + num + "][transfer_amount]"));
            b2BinPayTransactionEntity.setTransfer_pow(request.getParameter("transactions[" + num + "][transfer_pow]"));
            b2BinPayTransactionEntity.setTransfer_rate(request.getParameter("transactions[" + num + "][transfer_rate]"));
            b2BinPayTransactionEntity.setTransfer_rate_pow(request.getParameter("transactions[" + num + "][transfer_rate_pow]"));

            B2BinPayCurrencyEntity b2BinPayCurrencyEntity = new B2BinPayCurrencyEntity();
            b2BinPayCurrencyEntity.setAlpha(request.getParameter("transactions[" + num + "][currency][alpha]"));
            // Integer.parseInt throws NumberFormatException when the iso value is absent or not
            // numeric. That aborts the whole callback before the service sees it, and the same
            // holds for transfer_currency below.
            b2BinPayCurrencyEntity.setIso(Integer.parseInt(request.getParameter("transactions[" + num + "][currency][iso]")));
            b2BinPayTransactionEntity.setCurrency(b2BinPayCurrencyEntity);

            B2BinPayCurrencyEntity transfer_currency = new B2BinPayCurrencyEntity();
            transfer_currency.setAlpha(request.getParameter("transactions[" + num + "][transfer_currency][alpha]"));
            transfer_currency.setIso(Integer.parseInt(request.getParameter("transactions[" + num + "][transfer_currency][iso]")));
            b2BinPayTransactionEntity.setTransfer_currency(transfer_currency);

            transactions.add(b2BinPayTransactionEntity);
            num++;
        }
        callbackEntity.setTransactions(transactions);
        // The sign time and hash are copied as raw strings and are not checked at this point.
        B2BinPaySignEntity b2BinPaySignEntity = new B2BinPaySignEntity();
        b2BinPaySignEntity.setTime(request.getParameter("sign[time]"));
        b2BinPaySignEntity.setHash(request.getParameter("sign[hash]"));
        callbackEntity.setSign(b2BinPaySignEntity);

        B2BinPayCurrencyEntity b2BinPayCurrencyEntity = new B2BinPayCurrencyEntity();
        b2BinPayCurrencyEntity.setAlpha(request.getParameter("currency[alpha]"));
        // This parse also throws when currency[iso] is missing or non-numeric, so a notification
        // without a top-level currency fails here.
        b2BinPayCurrencyEntity.setIso(Integer.parseInt(request.getParameter("currency[iso]")));
        callbackEntity.setCurrency(b2BinPayCurrencyEntity);

        return callbackEntity;
    }
}
