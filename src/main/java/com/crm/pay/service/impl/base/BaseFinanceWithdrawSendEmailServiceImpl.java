/*
 * Builds and sends the withdrawal notice mail that subclasses trigger after saving a request. The
 * recipient list is read from system config first, and a missing value aborts with a
 * ServiceException. The table's fields then fill a placeholder map for the caller's template, and
 * delivery errors are printed and swallowed so they never fail the caller.
 */
package com.crm.pay.service.impl.base;

import com.crm.pay.service.SysConfigService;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 提币申请通知邮件: 发给系统参数 FINANCE_WITHDRAW_EMAIL_NOTICE 中的邮箱
 */
public abstract class BaseFinanceWithdrawSendEmailServiceImpl {

    @Autowired
    private EmailService emailService;

    @Autowired
    private SysConfigService sysConfigService;

    protected void sendWithdrawEmail(FinanceWithdrawTable table, String templateName) throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("FINANCE_WITHDRAW_EMAIL_NOTICE");
        if (sysConfigTable == null || sysConfigTable.getValue() == null) {
            throw new ServiceException("system_error");
        }
        Map<String, String> map = new HashMap<>(10);
        // String.valueOf turns a null cId or login into the text null.
        map.put("V_C_ID_V", String.valueOf(table.getCId()));
        map.put("V_NAME_V", table.getName());
        map.put("V_LOGIN_V", String.valueOf(table.getLogin()));
        map.put("V_SERIAL_V", table.getSerial());
        // The amount is written as two-decimal text through a double, so 1500 becomes 1500.00 and
        // a null amount becomes an empty string.
        map.put("V_WITHDRAW_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
        map.put("V_CURRENCY_TYPE_V", table.getCurrency());
        map.put("V_CHANNEL_NAME_V", table.getRemitChannelName());
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(table.getAddTime()));
        // This is the time of sending, as opposed to the request's addTime above.
        map.put("V_DATE_TIME_V", DateUtil.formatTime());

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("NORTHWIND WITHDRAW");
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName(templateName);
        // The config value is passed on unchanged as the recipient list.
        sysEmailSendEntity.setUsers(sysConfigTable.getValue());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
