package com.crm.pay.service.impl.base;

import com.alibaba.fastjson.JSON;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.SysRemittanceChannelService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AESUtil;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class BasePayServiceImpl extends BaseUploadServiceImpl {
    protected static final String NO_CUT_APART = "NO_CUT";
    @Autowired
    private SysRemittanceChannelService sysRemittanceChannelService;
    @Autowired
    private SysConfigService sysConfigService;

    protected <T> T getPayProperty(String code, Class<T> tClass) throws ServiceException {
        return getPayProperty(code, true, tClass);
    }

    protected <T> T getPayProperty(String code, boolean valid, Class<T> tClass) throws ServiceException {
        SysRemittanceChannelTable payChannel = getPayChannel(code, valid);
        T object = getPayProperty(payChannel, tClass);
        return object;
    }

    protected SysRemittanceChannelTable getPayChannel(String code) throws ServiceException {
        return getPayChannel(code, true);
    }

    protected SysRemittanceChannelTable getPayChannel(String code, boolean valid) throws ServiceException {
        SysRemittanceChannelTable channel = sysRemittanceChannelService.getSysRemittanceChannelByCode(code, valid);
        if (channel != null && channel.getProperty() != null && channel.getProperty().trim().length() > 0) {
            return channel;
        } else {
            throw new ServiceException("finance_deposit_channel_not_empty");
        }
    }

    protected <T> T getPayProperty(SysRemittanceChannelTable payChannel, Class<T> tClass) throws ServiceException {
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
        if (success.equals(status)) {
            statusInt = Constants.CALLBACE_SUCCESS_STATUS;
        } else {
            statusInt = Constants.CALLBACE_FAIL_STATUS;
        }
        return getFinanceDepositCallbackUpdateEntity(orderNo, middle, transactionId, statusInt, callback);
    }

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
        if (success.equals(status)) {
            statusInt = Constants.CALLBACE_SUCCESS_STATUS;
        } else {
            statusInt = Constants.CALLBACE_FAIL_STATUS;
        }
        return getFinanceDepositCallbackUpdateEntity(orderNo, middle, transactionId, statusInt, callback);
    }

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
    protected FinanceDepositCallbackUpdateEntity getFinanceDepositCallbackUpdateEntity(String orderNo, String middle, String transactionId, int status, Object callback) throws ServiceException {
        if (Strings.isNullOrEmpty(middle)) {
            middle = "_";
        }
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = new FinanceDepositCallbackUpdateEntity();
        // 第三方交易ID
        if (Strings.isNullOrEmpty(transactionId)) {
            transactionId = null;
        }
        balanceCallbackUpdateEntity.setChannelSerial(transactionId);
        // 转入的订单编号
        if (!NO_CUT_APART.equals(middle)) {
            String[] parts = orderNo.split(middle);
            if (parts == null || parts.length < 2) {
                throw new ServiceException("system_error");
            }
            balanceCallbackUpdateEntity.setSerial(parts[0]);
        } else {
            balanceCallbackUpdateEntity.setSerial(orderNo);
        }
        balanceCallbackUpdateEntity.setCallbackStatus(status);
        balanceCallbackUpdateEntity.setCallbackTime(new Date());
        if (callback != null) {
            balanceCallbackUpdateEntity.setCallbackData(JSON.toJSONString(callback));
        }
        return balanceCallbackUpdateEntity;
    }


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
