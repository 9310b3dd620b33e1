/*
 * Shared base for payment services. It resolves deposit and withdrawal channels by code, decrypts
 * each channel's stored property with AES, and parses the resulting JSON into a type the caller
 * chooses. It also sends a deposit notice email and builds the entity that records a payment
 * platform callback. The many getFinanceDepositCallbackUpdateEntity overloads all lead to one
 * final builder: the Integer, String and List forms map the platform status to the success or fail
 * callback constant, then pass on the order number, separator, transaction id and optional raw
 * callback. Configuration values come through SysConfigService, whose getByCode throws when a code
 * is missing.
 */
package com.crm.pay.service.impl.base;

import com.alibaba.fastjson.JSON;
import com.crm.pay.service.FinanceAgentWithdrawService;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.SysRemitChannelService;
import com.crm.pay.service.SysRemittanceChannelService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.AESUtil;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class BasePayServiceImpl extends BaseUploadServiceImpl {
    /**
     * When this value is passed as the separator, the order number is stored as the serial
     * unchanged instead of being split.
     */
    protected static final String NO_CUT_APART = "NO_CUT";
    @Autowired
    private SysRemittanceChannelService sysRemittanceChannelService;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private SysRemitChannelService sysRemitChannelService;
    @Autowired
    protected FinanceAgentWithdrawService financeAgentWithdrawService;
    @Autowired
    protected FinanceWithdrawService financeWithdrawService;
    @Autowired
    private EmailService emailService;

    /**
     * 出金渠道(有效)
     */
    protected SysRemitChannelTable getWithdrawChannel(String code) throws ServiceException {
        // Throws when no withdrawal channel exists for the code, so callers never receive null.
        SysRemitChannelTable channel = sysRemitChannelService.getSysRemitChannelByCode(code);
        if (channel == null) {
            throw new ServiceException("finance_withdraw_channel_not_empty");
        }
        return channel;
    }

    /**
     * 出金渠道配置: 与入金渠道一样加密保存在同编码的渠道上
     */
    protected <T> T getWithdrawProperty(String code, Class<T> tClass) throws ServiceException {
        // Passes valid=false to the channel lookup, unlike the deposit lookups, which pass true.
        // The encrypted property is read from the deposit channel table using the same code as the
        // withdrawal channel.
        return getPayProperty(code, false, tClass);
    }

    /**
     * Uses only the code of the given withdrawal channel; the decrypted property still comes from
     * the deposit channel with that code.
     */
    protected <T> T getWithdrawPayProperty(SysRemitChannelTable withdrawChannel, Class<T> tClass) throws ServiceException {
        return getWithdrawProperty(withdrawChannel.getCode(), tClass);
    }

    /**
     * 入金申请通知邮件(收件人: FINANCE_DEPOSIT_EMAIL_NOTICE), 发送失败不影响入金
     */
    protected void sendDepostiEmail(FinanceDepositTable table) {
        // Every failure is caught and printed, so the deposit flow continues without the email.
        // This includes a missing FINANCE_DEPOSIT_EMAIL_NOTICE row, since getByCode throws in that
        // case.
        try {
            SysConfigTable users = sysConfigService.getByCode("FINANCE_DEPOSIT_EMAIL_NOTICE");
            // An empty recipient value skips sending; otherwise the value is passed to the email
            // service unchanged as the users field.
            if (users == null || Strings.isNullOrEmpty(users.getValue())) {
                return;
            }
            // Every template value is stored as a string under a V_..._V key, and the map is sent
            // along with the FINANCE_DEPOSIT_APPLY_NOTICE_NAME template name.
            Map<String, String> map = new HashMap<>(8);
            map.put("V_LOGIN_V", String.valueOf(table.getLogin()));
            map.put("V_SERIAL_V", table.getSerial());
            map.put("V_DEPOSIT_AMOUNT_V", String.valueOf(table.getAmount()));
            map.put("V_CURRENCY_TYPE_V", table.getCurrency());
            map.put("V_CHANNEL_NAME_V", table.getRemittanceChannelEnName());
            SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
            sysEmailSendEntity.setSubject("NORTHWIND DEPOSIT");
            sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.FINANCE_DEPOSIT_NOTICE);
            sysEmailSendEntity.setMap(map);
            sysEmailSendEntity.setTemplateName("FINANCE_DEPOSIT_APPLY_NOTICE_NAME");
            sysEmailSendEntity.setUsers(users.getValue());
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deposit form: the channel must pass the valid=true lookup.
     */
    protected <T> T getPayProperty(String code, Class<T> tClass) throws ServiceException {
        return getPayProperty(code, true, tClass);
    }

    protected <T> T getPayProperty(String code, boolean valid, Class<T> tClass) throws ServiceException {
        // getPayChannel throws when the channel is missing or its property is blank, so the
        // decryption step always receives a non-blank property.
        SysRemittanceChannelTable payChannel = getPayChannel(code, valid);
        T object = getPayProperty(payChannel, tClass);
        return object;
    }

    protected SysRemittanceChannelTable getPayChannel(String code) throws ServiceException {
        return getPayChannel(code, true);
    }

    /**
     * A property made only of whitespace counts as empty, because the trimmed length is what gets
     * checked.
     */
    protected SysRemittanceChannelTable getPayChannel(String code, boolean valid) throws ServiceException {
        SysRemittanceChannelTable channel = sysRemittanceChannelService.getSysRemittanceChannelByCode(code, valid);
        if (channel != null && channel.getProperty() != null && channel.getProperty().trim().length() > 0) {
            return channel;
        } else {
            throw new ServiceException("finance_deposit_channel_not_empty");
        }
    }

    protected <T> T getPayProperty(SysRemittanceChannelTable payChannel, Class<T> tClass) throws ServiceException {
        // The key is the channel's own pk when set, otherwise the FINANCE_PROPERTY_KEY config
        // value. The decrypted text is parsed as JSON into tClass, and a null parse result becomes
        // "system_error".
        String property = AESUtil.decrypt(payChannel.getProperty(), getPropertyKey(payChannel));
        T object = JSON.parseObject(property, tClass);
        if (object == null) {
            throw new ServiceException("system_error");
        }
        return object;
    }

    /**
     * 获取回调保存实体
     *
     * @param success        支付平台成功
     * @param orderNo        订单编号
     * @param transactionId  第三方交易编号
     * @param status         状态 Int
     * @return               返回回调实体
     */
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(Integer success, String orderNo, String transactionId, Integer status) throws ServiceException {
        // Integer status forms compare success and status with equals, so the success value must
        // not be null. The separator is left null here and later defaults to "_".
        return getFinanceDepositCallbackUpdateEntity(success, orderNo, null, transactionId, status);
    }

    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(Integer success, String orderNo, String transactionId, Integer status, Object callback) throws ServiceException {
        return getFinanceDepositCallbackUpdateEntity(success, orderNo, null, transactionId, status, callback);
    }

    /**
     * 获取回调保存实体
     *
     * @param success        支付平台成功
     * @param orderNo        订单编号
     * @param middle         后缀切割符号
     * @param transactionId  第三方交易编号
     * @param status         状态 Int
     * @return               返回回调实体
     */
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(Integer success, String orderNo, String middle, String transactionId, Integer status) throws ServiceException {
        return getFinanceDepositCallbackUpdateEntity(success, orderNo, middle, transactionId, status, null);
    }

    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(Integer success, String orderNo, String middle, String transactionId, Integer status, Object callback) throws ServiceException {
        int statusInt;
        // Example: success 1 with status 1 gives CALLBACE_SUCCESS_STATUS, while status 2 gives
        // CALLBACE_FAIL_STATUS.
        if (success.equals(status)) {
            statusInt = Constants.CALLBACE_SUCCESS_STATUS;
        } else {
            statusInt = Constants.CALLBACE_FAIL_STATUS;
        }
        return getFinanceDepositCallbackUpdateEntity(orderNo, middle, transactionId, statusInt, callback);
    }

    /**
     * String status forms work like the Integer ones but compare text, so "1" and "01" count as
     * different statuses.
     */
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(String success, String orderNo, String transactionId, String status) throws ServiceException {
        return getFinanceDepositCallbackUpdateEntity(success, orderNo, null, transactionId, status);
    }

    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(String success, String orderNo, String transactionId, String status, Object callback) throws ServiceException {
        return getFinanceDepositCallbackUpdateEntity(success, orderNo, null, transactionId, status, callback);
    }

    /**
     * 获取回调保存实体
     *
     * @param success        支付平台成功
     * @param orderNo        订单编号
     * @param middle         后缀切割符号
     * @param transactionId  第三方交易编号
     * @param status         状态 String
     * @return               返回回调实体
     */
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(String success, String orderNo, String middle, String transactionId, String status) throws ServiceException {
        return getFinanceDepositCallbackUpdateEntity(success, orderNo, middle, transactionId, status, null);
    }
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(String success, String orderNo, String middle, String transactionId, String status, Object callback) throws ServiceException {
        int statusInt;
        // Only an exactly equal string maps to success, and success must be non-null.
        if (success.equals(status)) {
            statusInt = Constants.CALLBACE_SUCCESS_STATUS;
        } else {
            statusInt = Constants.CALLBACE_FAIL_STATUS;
        }
        return getFinanceDepositCallbackUpdateEntity(orderNo, middle, transactionId, statusInt, callback);
    }

    /**
     * List forms treat a status as success when it appears anywhere in the list, so several
     * success codes can be accepted.
     */
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(List<String> success, String orderNo, String transactionId, String status) throws ServiceException {
        return getFinanceDepositCallbackUpdateEntity(success, orderNo, null, transactionId, status);
    }

    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(List<String> success, String orderNo, String transactionId, String status, Object callback) throws ServiceException {
        return getFinanceDepositCallbackUpdateEntity(success, orderNo, null, transactionId, status, callback);
    }

    /**
     * 获取回调保存实体
     *
     * @param success        支付平台成功
     * @param orderNo        订单编号
     * @param middle         后缀切割符号
     * @param transactionId  第三方交易编号
     * @param status         状态 String
     * @return               返回回调实体
     */
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(List<String> success, String orderNo, String middle, String transactionId, String status) throws ServiceException {
        return getFinanceDepositCallbackUpdateEntity(success, orderNo, middle, transactionId, status, null);
    }
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(List<String> success, String orderNo, String middle, String transactionId, String status, Object callback) throws ServiceException {
        int statusInt;
        // Example: success ["SUCCESS", "PAID"] with status "PAID" gives the success constant,
        // while "PENDING" gives the fail constant.
        if (success.contains(status)) {
            statusInt = Constants.CALLBACE_SUCCESS_STATUS;
        } else {
            statusInt = Constants.CALLBACE_FAIL_STATUS;
        }
        return getFinanceDepositCallbackUpdateEntity(orderNo, middle, transactionId, statusInt, callback);
    }

    /**
     * 获取回调保存实体
     *
     * @param orderNo        订单编号
     * @param transactionId  第三方交易编号
     * @param status         状态 int
     * @return               返回回调实体
     */
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(String orderNo, String transactionId, int status) throws ServiceException {
        // These forms take a status that is already mapped to an int and pass "_" as the separator
        // explicitly.
        return getFinanceDepositCallbackUpdateEntity(orderNo, "_", transactionId, status);
    }
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(String orderNo, String transactionId, int status, Object callback) throws ServiceException {
        return getFinanceDepositCallbackUpdateEntity(orderNo, "_", transactionId, status, callback);
    }

    /**
     * 获取回调保存实体
     *
     * @param orderNo        订单编号
     * @param middle         后缀切割符号
     * @param transactionId  第三方交易编号
     * @param status         状态
     * @return               返回回调实体
     */
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(String orderNo, String middle, String transactionId, int status) throws ServiceException {
        return getFinanceDepositCallbackUpdateEntity(orderNo, middle, transactionId, status, null);
    }
    /**
     * Final builder reached by every other overload.
     */
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(String orderNo, String middle, String transactionId, int status, Object callback) throws ServiceException {
        // A null or empty separator falls back to "_".
        if (Strings.isNullOrEmpty(middle)) {
            middle = "_";
        }
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = new FinanceDepositCallbackUpdateEntity();
        // 第三方交易ID
        if (Strings.isNullOrEmpty(transactionId)) {
            // An empty transaction id is stored as null rather than as an empty string.
            transactionId = null;
        }
        balanceCallbackUpdateEntity.setChannelSerial(transactionId);
        // 转入的订单编号
        if (!NO_CUT_APART.equals(middle)) {
            // String.split treats middle as a regular expression, and the part before the first
            // match becomes the serial. Example: "D1001_8842" with "_" gives serial "D1001". An
            // order number without the separator yields one part and raises "system_error". So
            // does "D1001_", because split drops trailing empty strings.
            String[] parts = orderNo.split(middle);
            if (parts == null || parts.length < 2) {
                throw new ServiceException("system_error");
            }
            balanceCallbackUpdateEntity.setSerial(parts[0]);
        } else {
            balanceCallbackUpdateEntity.setSerial(orderNo);
        }
        balanceCallbackUpdateEntity.setCallbackStatus(status);
        // This is the time the entity was built, not a time reported by the platform.
        balanceCallbackUpdateEntity.setCallbackTime(new Date());
        // The raw callback object is stored as fastjson JSON text, and only when one is given.
        if (callback != null) {
            balanceCallbackUpdateEntity.setCallbackData(JSON.toJSONString(callback));
        }
        return balanceCallbackUpdateEntity;
    }


    /**
     * A channel-level pk takes precedence over the shared FINANCE_PROPERTY_KEY config key.
     */
    private String getPropertyKey(SysRemittanceChannelTable payChannel) throws ServiceException {
        if (!Strings.isNullOrEmpty(payChannel.getPk())) {
            return payChannel.getPk();
        }
        SysConfigTable table = sysConfigService.getByCode("FINANCE_PROPERTY_KEY");
        if (table == null) {
            throw ServiceException.exception("system_error");
        }
        return table.getValue();
    }
}
