/*
 * Exposes HTTP endpoints for deposits, deposit callbacks, automatic payouts and payout callbacks,
 * passing each to UnifiedPayService. Both pay routes go through payCall, which validates the
 * request, builds a deposit record, splits bankCode into a registered pay key and a channel code,
 * calls the service, and wraps the returned serial with a numeric type in a PayDto. The payout
 * endpoints reject a request with an empty payType before reaching the service. The two payout
 * callback routes share one service method and differ only in the integer they pass.
 */
package com.crm.pay.controller.unified;

import com.crm.pay.controller.base.BasePayCloseFunctionController;
import com.crm.pay.service.unified.UnifiedPayService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.PayDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawUnifiedPayEntity;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/unified")
public class UnifiedPayController extends BasePayCloseFunctionController {

    @Autowired
    private UnifiedPayService service;

    /**
     * Registered pay-key prefixes: a bankCode matches only when it starts with one of these
     * followed by an underscore, and the first match wins.
     */
    private static final List<String> PAY_KEY_LIST = Arrays.asList("VAULTODY_PAY_KEY");

    //带活动
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}/{activity}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @PathVariable("activity") int activity,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        return payCall(login, amount, bankCode, activity, entity, infoEntity, request);
    }

    //不带活动
    @RequestMapping(value = "/pay/{login}/{amount}/{bankCode}")
    public BaseResultDto pay(@PathVariable("login") Long login,
                             @PathVariable("amount") BigDecimal amount,
                             @PathVariable("bankCode") String bankCode,
                             @RequestBody FinanceDepositParameterEntity entity,
                             InfoEntity infoEntity,
                             HttpServletRequest request) throws Exception {
        // This route has no activity segment, so it passes activity 0 into the same flow.
        return payCall(login, amount, bankCode, 0, entity, infoEntity, request);
    }

    private BaseResultDto payCall(Long login,
                                  BigDecimal amount,
                                  String bankCode,
                                  int activity,
                                  FinanceDepositParameterEntity entity,
                                  InfoEntity infoEntity,
                                  HttpServletRequest request) throws Exception {
        // Validation and deposit assembly both run before bankCode is parsed, so they happen even
        // when the bank code later turns out not to match.
        validated(login, amount, infoEntity);

        //验证完成后，组装存款对象
        FinanceDepositAddEntity financeDepositSaveEntity = getFinanceDepositSaveEntity(login, amount, bankCode, "UNIFIED_PAY_KEY", activity, entity, request);

        String payType = null;
        String code = null;
        // Example: bankCode "VAULTODY_PAY_KEY_ABC" matches the prefix "VAULTODY_PAY_KEY_", giving
        // payType "VAULTODY_PAY_KEY" and code "ABC".
        for (String payKey : PAY_KEY_LIST) {
            String prefix = payKey + "_";
            //判断是否符合，验证是否是特定的Bank
            if (bankCode != null && bankCode.startsWith(prefix)) {
                payType = payKey ;
                code = bankCode.substring(prefix.length());
                break;
            }
        }
        // A null bankCode, one with no registered prefix, or one that is only the prefix (leaving
        // an empty code) ends in system_error.
        if (Strings.isNullOrEmpty(payType) || Strings.isNullOrEmpty(code)){
            throw ServiceException.exception("system_error");
        }
        //执行支付
        String serial;
        // The service gets the assembled deposit, the customer info, and the split key and code,
        // and returns the serial sent back to the client.
        serial=service.pay(financeDepositSaveEntity,infoEntity,payType,code);

        //返回订单数据
        int type;
        // The response type comes from payType: the listed key maps to 10 and any other value maps
        // to 1.
        switch (payType){
            case "VAULTODY_PAY_KEY":
                type = 10;
                break;
            default:
                type = 1;
                break;
        }
        PayDto payDto = new PayDto(type,serial);
        return BaseResultDto.success(payDto);

    }

    @RequestMapping(value = "/callback")
    public BaseResultDto callback(@RequestBody Map<String, String> callbackEntity) throws Exception {
        // Any exception from the service is logged and turned into a generic error result instead
        // of propagating.
        try {
            BaseResultDto result = service.callback(callbackEntity);

            return result;
        } catch (Exception e) {
            log.error("request failed", e);
            return BaseResultDto.error("system error");
        }
    }

    /**
     * 自动出款 api控制器
     */
    @PostMapping("/withdraw/info")
    @FeignClientAnnotation
    public BaseResultDto withdrawInfo(@RequestBody FinanceWithdrawInfoEntity entity)throws Exception{
        // A missing payType returns info_not_found without calling the service.
        if(Strings.isNullOrEmpty(entity.getPayType())){
            return BaseResultDto.error("info_not_found");
        }
        return BaseResultDto.success(service.withdrawInfo(entity));
    }

    @PostMapping("/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody FinanceWithdrawUnifiedPayEntity entity)throws Exception{
        if(Strings.isNullOrEmpty(entity.getPayType())){
            return BaseResultDto.error("info_not_found");
        }
        // Success is returned only if withdraw completes without throwing, because its exceptions
        // propagate to the caller.
        service.withdraw(entity);
        return BaseResultDto.success();
    }

    @RequestMapping(value = "/withdraw/callback")
    public BaseResultDto withdrawCallback(@RequestBody Map<String, String> entity)throws Exception{
        // The direct payout callback passes 1, and the agent route below passes 2 to the same
        // service method. Unlike the deposit callback, neither catches exceptions.
        return service.withdrawCallback(1,entity);
    }

    @RequestMapping(value = "/agent/withdraw/callback")
    public BaseResultDto agentWithdrawCallback(@RequestBody Map<String, String> entity)throws Exception{
        return service.withdrawCallback(2,entity);
    }

    @GetMapping(value = "/pickup")
    public void pickup(HttpServletResponse response) throws Exception, PayValidatedException {
        // Both pickup and error only delegate to the inherited sendRedirect.
        sendRedirect(response);
    }

    @GetMapping(value = "/error")
    public void error(HttpServletResponse response) throws Exception {
        sendRedirect(response);
    }
}
