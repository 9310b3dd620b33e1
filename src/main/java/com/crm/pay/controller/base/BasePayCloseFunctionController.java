/*
 * Builds deposit records for payment controllers and checks deposit requests before they go
 * further. Every getFinanceDepositSaveEntity overload ends in the seven-argument version, filling
 * in defaults on the way: the bank code falls back to the pay type, the activity flag to 0 and the
 * parameter entity to null. The builder copies the caller's optional fields, settles the two bonus
 * flags and stamps the client IP taken from the request. validated checks login and amount
 * locally, and its three-argument form then runs the inherited close-function checks with function
 * code "1". sendRedirect sends the browser to a payment page under a base URL read from system
 * config.
 */
package com.crm.pay.controller.base;

import com.crm.pay.service.SysConfigService;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.GetIpAndMac;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class BasePayCloseFunctionController extends BaseValidatedCloseFunctionController {

    /**
     * Named for the controller that logs, so a failed gateway request shows where it came in.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Resolves the error texts thrown by validated from message keys.
     */
    @Autowired
    private LocaleMessage localeMessage;
    /**
     * Supplies the base URL that sendRedirect prefixes to the payment page.
     */
    @Autowired
    private SysConfigService sysConfigService;

    /**
     * 保存入金表实体类
     * @param login
     * @param amount
     * @param payType
     * @param request
     * @return
     */
    protected FinanceDepositAddEntity getFinanceDepositSaveEntity(Long login,BigDecimal amount,String payType,HttpServletRequest request){
        // Passes payType twice, so it also serves as the bank code; activity then defaults to 0
        // and the parameter entity to null further down the chain.
        return getFinanceDepositSaveEntity(login,amount,payType,payType,request);
    }

    /**
     * 保存入金表实体类
     * @param login
     * @param amount
     * @param payType
     * @param activity
     * @param request
     * @return
     */
    protected FinanceDepositAddEntity getFinanceDepositSaveEntity(Long login,BigDecimal amount,String payType,int activity,HttpServletRequest request){
        // Same as the shortest form, but keeps the caller's activity flag.
        return getFinanceDepositSaveEntity(login,amount,payType,payType,activity,request);
    }

    /**
     * 保存入金表实体类
     * @param login
     * @param amount
     * @param payType
     * @param activity
     * @param financeDepositParameterEntity
     * @param request
     * @return
     */
    protected FinanceDepositAddEntity getFinanceDepositSaveEntity(Long login,BigDecimal amount,String payType,int activity,FinanceDepositParameterEntity financeDepositParameterEntity,HttpServletRequest request){
        // Uses payType as the bank code while forwarding both the activity flag and the parameter
        // entity unchanged.
        return getFinanceDepositSaveEntity(login,amount,payType,payType,activity,financeDepositParameterEntity,request);
    }

    /**
     * 保存入金表实体类
     * @param login
     * @param amount
     * @param bankCode
     * @param payType
     * @param request
     * @return
     */
    protected FinanceDepositAddEntity getFinanceDepositSaveEntity(Long login,BigDecimal amount,String bankCode,String payType,HttpServletRequest request){
        // Defaults the activity flag to 0, which also means the midyear flag on a parameter entity
        // is never cleared on this path.
        return getFinanceDepositSaveEntity(login,amount,bankCode,payType,0,request);
    }

    /**
     * 保存入金表实体类
     * @param login
     * @param amount
     * @param bankCode
     * @param payType
     * @param activity
     * @param request
     * @return
     */
    protected FinanceDepositAddEntity getFinanceDepositSaveEntity(Long login,BigDecimal amount,String bankCode,String payType,int activity,HttpServletRequest request){
        // With a null parameter entity, only the base fields and the client IP are filled in.
        return getFinanceDepositSaveEntity(login,amount,bankCode,payType,activity,null,request);
    }

    /**
     * 保存入金表实体类
     * @param login
     * @param amount
     * @param bankCode
     * @param payType
     * @param activity
     * @param financeDepositParameterEntity
     * @param request
     * @return
     */
    protected FinanceDepositAddEntity getFinanceDepositSaveEntity(Long login,BigDecimal amount,String bankCode,String payType,int activity,FinanceDepositParameterEntity financeDepositParameterEntity,HttpServletRequest request){
        // Central builder that all other overloads reach; the add time is the moment of the call,
        // not anything the caller supplies.
        FinanceDepositAddEntity financeDepositAddEntity = new FinanceDepositAddEntity();
        financeDepositAddEntity.setAmount(amount);
        financeDepositAddEntity.setLogin(login);
        financeDepositAddEntity.setAddTime(new Date());
        financeDepositAddEntity.setBankCode(bankCode);
        financeDepositAddEntity.setPayType(payType);
        financeDepositAddEntity.setActivityDeposit(activity);
        // With activity 1, this clears the midyear flag on the caller's own parameter object
        // before it is read below. The midyear branch further down can then never win, so only the
        // two-percent flag can be set.
        if(activity==1&&financeDepositParameterEntity!=null){
            financeDepositParameterEntity.setActivityMidyearTenPercentGive(0);
        }
        if(financeDepositParameterEntity!=null){
            // Each optional text field is copied only when it is neither null nor empty, so an
            // empty string leaves the target field unset.
            if(!Strings.isNullOrEmpty(financeDepositParameterEntity.getPromoCode())){
                financeDepositAddEntity.setPromoCode(financeDepositParameterEntity.getPromoCode());
            }
            if(!Strings.isNullOrEmpty(financeDepositParameterEntity.getAreaCode())){
                financeDepositAddEntity.setAreaCode(financeDepositParameterEntity.getAreaCode());
            }
            if(!Strings.isNullOrEmpty(financeDepositParameterEntity.getPhone())){
                financeDepositAddEntity.setPhone(financeDepositParameterEntity.getPhone());
            }
            if(!Strings.isNullOrEmpty(financeDepositParameterEntity.getName())){
                financeDepositAddEntity.setName(financeDepositParameterEntity.getName());
            }
            if(!Strings.isNullOrEmpty(financeDepositParameterEntity.getBankCardNum())){
                financeDepositAddEntity.setBankCardNum(financeDepositParameterEntity.getBankCardNum());
            }
            if(!Strings.isNullOrEmpty(financeDepositParameterEntity.getBankUname())){
                financeDepositAddEntity.setBankUname(financeDepositParameterEntity.getBankUname());
            }
            if(!Strings.isNullOrEmpty(financeDepositParameterEntity.getCvv())){
                financeDepositAddEntity.setCvv(financeDepositParameterEntity.getCvv());
            }
            if(!Strings.isNullOrEmpty(financeDepositParameterEntity.getExpiryMonth())){
                financeDepositAddEntity.setExpiryMonth(financeDepositParameterEntity.getExpiryMonth());
            }
            if(!Strings.isNullOrEmpty(financeDepositParameterEntity.getExpiryYear())){
                financeDepositAddEntity.setExpiryYear(financeDepositParameterEntity.getExpiryYear());
            }
            if(!Strings.isNullOrEmpty(financeDepositParameterEntity.getPin())){
                financeDepositAddEntity.setPin(financeDepositParameterEntity.getPin());
            }
            // A missing percentage-give value is stored as 0 rather than null.
            if(financeDepositParameterEntity.getActivityPercentageGive()==null){
                financeDepositAddEntity.setActivityPercentageGive(0);
            }else{
                financeDepositAddEntity.setActivityPercentageGive(financeDepositParameterEntity.getActivityPercentageGive());
            }
            // Both bonus flags start at 0, and at most one becomes 1, with midyear taking
            // precedence. Example: midyear 1 and two-percent 1 give midyear 1 and two-percent 0.
            // If activity was 1, midyear was already cleared above, so the same input gives
            // two-percent 1.
            financeDepositAddEntity.setActivityMidyearTenPercentGive(0);
            financeDepositAddEntity.setActivityTwoPercentGive(0);
            if(financeDepositParameterEntity.getActivityMidyearTenPercentGive()!=null&&financeDepositParameterEntity.getActivityMidyearTenPercentGive().equals(1)){
                financeDepositAddEntity.setActivityMidyearTenPercentGive(1);
            }else if(financeDepositParameterEntity.getActivityTwoPercentGive()!=null&&financeDepositParameterEntity.getActivityTwoPercentGive().equals(1)){
                financeDepositAddEntity.setActivityTwoPercentGive(1);
            }
        }
        // The IP is filled only when it is not already set on the entity.
        if(Strings.isNullOrEmpty(financeDepositAddEntity.getIp())){
            // Without a passed request, this falls back to the request Spring has bound to the
            // current thread. Outside a request context there is none, and the IP stays unset
            // instead of failing.
            if(null==request) {
                RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
                if (requestAttributes != null) {
                    // The cast assumes the bound attributes come from a servlet request.
                    request = ((ServletRequestAttributes) requestAttributes).getRequest();
                }
            }
            if(request!=null){
                // Prefers getClientIp and falls back to getIp only when the first yields null or
                // an empty string.
                String ip = GetIpAndMac.getClientIp(request);
                if(Strings.isNullOrEmpty(ip)){
                    ip = GetIpAndMac.getIp(request);
                }
                financeDepositAddEntity.setIp(ip);
            }
        }
        return financeDepositAddEntity;
    }

    /**
     * 参数校验
     * @param login
     * @param amount
     * @throws PayValidatedException
     */
    protected void validated(Long login,BigDecimal amount) throws PayValidatedException{
        // Only the first failing check is reported, login before amount. A login that is null, 0
        // or negative fails. The amount is checked only for null, so zero or negative amounts pass
        // here.
        String error = null;
        if(login==null || login<=0){
            error = localeMessage.getMessage("login_not_empty","login_not_empty");
        }else if(amount==null){
            error = localeMessage.getMessage("remittance_amount_not_empty","remittance_amount_not_empty");
        }
        if(!Strings.isNullOrEmpty(error)){
            throw new PayValidatedException(error);
        }
    }

    /**
     * 参数校验
     * @param login
     * @param amount
     * @param infoEntity
     * @throws Exception
     */
    protected void validated(Long login,BigDecimal amount,InfoEntity infoEntity)throws Exception{
        // The local checks run first, so a bad login or amount fails without any remote call.
        // infoEntity and its custom info must be non-null, or the id lookup throws before the
        // close-function check.
        this.validated(login,amount);
        //判断该账户功能是否禁用
        validatedCloseFunction(infoEntity.getCustomInfo().getId(),login,"1");
    }

    /**
     * 跳转html页面
     * @param response
     */
    protected void sendRedirect(HttpServletResponse response)throws Exception{
        // If the config entry is missing, url stays empty and the redirect goes to the relative
        // path "/payment.html".
        String url = "";
        SysConfigTable sysConfigTable = sysConfigService.getByCode("WEB_MY_URE_CONFIG");
        if(sysConfigTable!=null){
            url = sysConfigTable.getValue();
        }
        // The config value is used as given, so a trailing slash in it produces a double slash
        // before payment.html.
        response.sendRedirect(url+"/payment.html");
    }
}
