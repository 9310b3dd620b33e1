/*
 * Routes retailer deposits for several regional codes under /retailer. The payCode path segment is
 * turned into a configuration key by getPayType, and the same mapping is used in both the pay and
 * the callback flows. Pay routes validate the request, build a deposit record with that key and
 * the caller's bank code, and return the service's URL in a PayDto. The callback route gives the
 * JSON body and the mapped key to PayRetailerService, then redirects. Pickup and error only
 * redirect.
 */
package com.crm.pay.controller.pay;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.entity.callback.retailer.PayRetailerCallbackEntity;
import com.crm.pay.service.PayRetailerService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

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
 * 支付相关
 *
 **/
@RestController
@RequestMapping(value = "/retailer")
public class RetailerController extends BasePayCloseFunctionController {

    /**
     * This is the only field; the pay and callback flows share it.
     */
    @Autowired
    private PayRetailerService service;

    @RequestMapping(value = "/pay/{payCode}/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable(value = "payCode") String payCode,
                             @PathVariable(value = "login") Long login,
                             @PathVariable(value = "amount") BigDecimal amount,
                             @PathVariable(value = "bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request
    ) throws Exception{
        // The route without an activity segment passes 0, so both pay routes reach payCall with
        // the same shape of arguments.
        return this.payCall(payCode, login, amount, bankCode, 0, entity, infoEntity, request);
    }

    @RequestMapping(value = "/pay/{payCode}/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable(value = "payCode") String payCode,
                             @PathVariable(value = "login") Long login,
                             @PathVariable(value = "amount") BigDecimal amount,
                             @PathVariable(value = "bankCode") String bankCode,
                             @PathVariable(value = "activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request
    ) throws Exception{
        return this.payCall(payCode, login, amount, bankCode, activity, entity, infoEntity, request);
    }

    private BaseResultDto payCall(
            String payCode,
            Long login,
            BigDecimal amount,
            String bankCode,
            int activity,
            FinanceDepositParameterEntity entity,
            InfoEntity infoEntity,
            HttpServletRequest request)throws Exception{
        // Validation comes before getPayType and the builder, so an exception here stops the
        // request before any key lookup or record is made.
        this.validated(login, amount, infoEntity);
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login,
                amount, bankCode, getPayType(payCode), activity, entity, request);
        // Unlike the Praxis and Safe services, this service also receives the InfoEntity.
        String url = service.pay(financeDepositSaveEntity, infoEntity);
        PayDto payDto = new PayDto(1, url);
        return BaseResultDto.success(payDto);
    }

    /**
     * The code segment in the callback URL goes through the same getPayType mapping as the pay
     * route, so a deposit started under /pay/br/ must be answered at /br/callback to reach the
     * same key.
     */
    @RequestMapping(value = "/{payCode}/callback")
    public void callback(@PathVariable(value = "payCode") String payCode,
                         @RequestBody PayRetailerCallbackEntity callbackEntity,
                         HttpServletResponse response) throws Exception {
        service.callback(callbackEntity, getPayType(payCode));
        // The redirect is sent only after the service returns normally; if the service throws, no
        // redirect is sent.
        this.sendRedirect(response);
    }

    /**
     * 存款状态页面
     */
    @GetMapping("/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        this.sendRedirect(response);
    }

    /**
     * 存款状态页面
     */
    @GetMapping("/error")
    public void error(HttpServletResponse response) throws Exception {
        this.sendRedirect(response);
    }


    /**
     * Maps a short case-insensitive code to its PAY_RETAILER_PAY_KEY_ string. Pay and callback
     * both use this, so each must see the same code for a deposit.
     */
    private String getPayType(String payCode) throws ServiceException {
        // A null or empty code throws a ServiceException with the message key system_error, so no
        // deposit record is built.
        if (Strings.isNullOrEmpty(payCode)) {
            throw ServiceException.exception("system_error");
        }
        // The code is lowercased before matching, so "Mx", "MX" and "mx" all reach the same case.
        switch (payCode.toLowerCase()) {
            // The two Brazil entries differ: "br" and "brw" map to separate keys.
            case "br":
                return "PAY_RETAILER_PAY_KEY_BR";
            case "brw":
                return "PAY_RETAILER_PAY_KEY_BRW";
            case "cl":
                return "PAY_RETAILER_PAY_KEY_CL";
            case "co":
                return "PAY_RETAILER_PAY_KEY_CO";
            case "cr":
                return "PAY_RETAILER_PAY_KEY_CR";
            case "ec":
                return "PAY_RETAILER_PAY_KEY_EC";
            case "sv":
                return "PAY_RETAILER_PAY_KEY_SV";
            case "mx":
                return "PAY_RETAILER_PAY_KEY_MX";
            case "pa":
                return "PAY_RETAILER_PAY_KEY_PA";
            case "pe":
                return "PAY_RETAILER_PAY_KEY_PE";
            case "gt":
                return "PAY_RETAILER_PAY_KEY_GT";
            case "ar":
                return "PAY_RETAILER_PAY_KEY_AR";
            default:
                // An unknown code is returned exactly as given, not lowercased and with no prefix,
                // so "Xy" yields "Xy" as the key.
                return payCode;
        }
    }

}
