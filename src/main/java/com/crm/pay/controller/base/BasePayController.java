package com.crm.pay.controller.base;

import com.crm.pay.service.SysConfigService;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基础支付控制器
 */
public abstract class BasePayController {
    /**
     * 多语言
     */
    @Autowired
    private LocaleMessage localeMessage;
    /**
     * 系统配置
     */
    @Autowired
    private SysConfigService sysConfigService;

    /**
     * 得到行政入款信息(银行编码取支付类型,额外操作默认为0)
     *
     * @param login   用户号
     * @param amount  金额
     * @param payType 类型
     * @return 行政入款
     */
    protected FinanceDepositAddEntity getFinanceDepositSaveEntity(Long login, BigDecimal amount, String payType) {
        return getFinanceDepositSaveEntity(login, amount, payType, payType);
    }


    /**
     * 得到行政入款信息(银行编码取支付类型)
     *
     * @param login    用户号
     * @param amount   金额
     * @param payType  类型
     * @param activity 额外操作
     * @return 行政入款
     */
    protected FinanceDepositAddEntity getFinanceDepositSaveEntity(Long login, BigDecimal amount, String payType, int activity) {
        return getFinanceDepositSaveEntity(login, amount, payType, payType, activity);
    }

    /**
     * 得到行政入款信息(额外操作默认为0)
     *
     * @param login   用户号
     * @param amount  金额
     * @param bankCode 银行编码
     * @param payType 类型
     * @return 行政入款
     */
    protected FinanceDepositAddEntity getFinanceDepositSaveEntity(Long login, BigDecimal amount, String bankCode, String payType) {
        return getFinanceDepositSaveEntity(login, amount, bankCode, payType, 0);
    }


    /**
     * 得到行政入款信息
     *
     * @param login    用户号
     * @param amount   金额
     * @param bankCode  银行编码
     * @param payType  类型
     * @param activity 额外操作
     * @return 行政入款
     */
    protected FinanceDepositAddEntity getFinanceDepositSaveEntity(Long login, BigDecimal amount, String bankCode, String payType, int activity) {
        FinanceDepositAddEntity financeDepositAddEntity = new FinanceDepositAddEntity();
        financeDepositAddEntity.setAmount(amount);
        financeDepositAddEntity.setLogin(login);
        financeDepositAddEntity.setAddTime(new Date());
        financeDepositAddEntity.setBankCode(bankCode);
        financeDepositAddEntity.setPayType(payType);
        financeDepositAddEntity.setActivityDeposit(activity);
        return financeDepositAddEntity;
    }

    /**
     * 参数验证
     *
     * @param login  用户号
     * @param amount 金额
     * @throws PayValidatedException 验证失败异常
     */
    protected void validated(Long login, BigDecimal amount) throws PayValidatedException {
        String error = null;
        if (login == null || login <= 0) {
            error = localeMessage.getMessage("login_not_empty", "login_not_empty");
        } else if (amount == null) {
            error = localeMessage.getMessage("remittance_amount_not_empty", "remittance_amount_not_empty");
        }
        if (!Strings.isNullOrEmpty(error)) {
            throw new PayValidatedException(error);
        }
    }

    /**
     * 重定向到充值
     *
     * @param response 响应
     * @throws Exception 未知异常
     */
    protected void sendRedirect(HttpServletResponse response) throws Exception {
        String url = "";
        SysConfigTable sysConfigTable = sysConfigService.getByCode("WEB_MY_URE_CONFIG");
        if (sysConfigTable != null) {
            url = sysConfigTable.getValue();
        }
        response.sendRedirect(url + "/payment.html");
    }
}
