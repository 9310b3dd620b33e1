/*
 * Starts a deposit through the Safe channel and settles it from the channel's callback. pay looks
 * up the channel for the requested pay type, saves the deposit through FinanceDepositService and
 * returns a GET URL whose query carries an MD5 sign. callback recomputes a second MD5 over the
 * returned fields, and only a matching sign reaches updateCallback. Both signs append the
 * configured shop key, and both amounts come from getAmount, so the channel needs USDT as its
 * currency or its transform currency.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.callback.SafeCallbackEntity;
import com.crm.pay.entity.property.SafePayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.SafeService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.MD5Util;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SafeServiceImpl extends BasePayServiceImpl implements SafeService {
    private static final Logger log = LoggerFactory.getLogger(SafeServiceImpl.class);

    @Autowired
    private FinanceDepositService balanceService;

    /**
     * Runs in one transaction that is rolled back on any exception, so if building the URL fails
     * (for example, a channel with no USDT currency) the saved deposit is undone.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(balanceSaveEntity.getPayType());
        SafePayPropertyEntity payProperty = getPayProperty(channel, SafePayPropertyEntity.class);
        // The channel's currencies are copied onto the request before saving so that the stored
        // row carries them; getAmount later picks the amount by these currencies.
        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable financeDepositTable = balanceService.save(balanceSaveEntity, channel);
        String url = getUrl(financeDepositTable, payProperty);
        financeDepositTable.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(SafeCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getOrderNo(), JSON.toJSONString(callbackEntity)));
        // A sign mismatch throws here, so updateCallback is only reached for callbacks whose sign
        // matches.
        boolean flag = validate(callbackEntity);
        if (!flag) {
            throw new ServiceException("fail");
        }
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("success", callbackEntity.getOrderNo(), callbackEntity.getTransactionId(), callbackEntity.getStatus(), callbackEntity);
        balanceService.updateCallback(balanceCallbackUpdateEntity);
    }

    private String getUrl(FinanceDepositTable depositTable, SafePayPropertyEntity propertyEntity) throws Exception {
        String sign = getSign(propertyEntity, depositTable);
        BigDecimal amount = getAmount(depositTable);
        // %.0f rounds the amount to a whole number and the literal .00 follows it, so 12.4 is sent
        // as 12.00; getSign uses the same pattern, so the signed amount equals the sent one.
        String string = "%s?orderNo=%s&customerId=%d&orderCurrency=%s&orderAmount=%.0f.00&receiveUrl=%s&pickupUrl=%s&shopNo=%s&signType=%s&sign=%s";
        String url = String.format(string, propertyEntity.getBaseUrl(), depositTable.getSerial() + "_" + depositTable.getLogin(),
                depositTable.getCustomId(), propertyEntity.getCurrency(), amount, propertyEntity.getReceiveUrl(),
                propertyEntity.getPickupUrl(), propertyEntity.getShopNo(), propertyEntity.getSignType(), sign);
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", depositTable.getSerial(), url));
        return url;
    }

    private boolean validate(SafeCallbackEntity callbackEntity) throws Exception {
        // Properties are loaded by the fixed key SAFE_PAY, not by the channel the order was saved
        // with.
        SafePayPropertyEntity safePayProperty = getPayProperty("SAFE_PAY", false, SafePayPropertyEntity.class);
        String sign = getSign(safePayProperty, callbackEntity);
        log.info(String.format("order no:%scallback result sign compare--callback sign:%s, encryption sign result:%s",
         callbackEntity.getOrderNo(), callbackEntity.getSign(), sign));
        // Exact, case-sensitive match against the sign the callback sent.
        return sign.equals(callbackEntity.getSign());
    }

    private String getSign(SafePayPropertyEntity propertyEntity, FinanceDepositTable depositTable) throws ServiceException {
        BigDecimal amount = getAmount(depositTable);
        // Joins pickup URL, receive URL, sign type, order number (serial_login, e.g. S1_1000),
        // rounded amount, currency, customer id and shop key with no separators; changing the
        // order or the format changes the MD5.
        String signString = String.format("%s%s%s%s%.0f.00%s%d%s", propertyEntity.getPickupUrl(), propertyEntity.getReceiveUrl(), propertyEntity.getSignType(),
                depositTable.getSerial() + "_" + depositTable.getLogin(), amount, propertyEntity.getCurrency(), depositTable.getCustomId(), propertyEntity.getShopKey());
        String sign = MD5Util.getMD5(signString);
        log.info(String.format("支付请求加密处理--请求orderNo:%s,加密结果sign:%s", depositTable.getId(), sign));
        return sign;
    }

    private String getSign(SafePayPropertyEntity propertyEntity, SafeCallbackEntity callbackEntity) {
        // Callback sign: sign type, order number, paid amount, currency, transaction id, status
        // and shop key, joined without separators in this order.
        String signString = propertyEntity.getSignType() + callbackEntity.getOrderNo() + callbackEntity.getOrderPayment() + callbackEntity.getOrderCurrency() + callbackEntity.getTransactionId() + callbackEntity.getStatus() + propertyEntity.getShopKey();
        String sign = MD5Util.getMD5(signString);
        log.info(String.format("回调结果加密处理--请求orderNo:%s,加密结果sign:%s", callbackEntity.getOrderNo(), sign));
        return sign;
    }


    /**
     * Returns the amount stated in USDT. This is the deposit amount when the currency is USDT,
     * otherwise the transformed amount when the transform currency is USDT; e.g. currency USD with
     * transform USDT gives the transform amount. Any other pair throws system_error.
     */
    private BigDecimal getAmount(FinanceDepositTable depositTable) throws ServiceException {
        BigDecimal amount = null;
        if ("USDT".equals(depositTable.getCurrency())) {
            amount = depositTable.getAmount();
        } else if ("USDT".equals(depositTable.getTransformCurrency())) {
            amount = depositTable.getTransformAmount();
        } else {
            throw ServiceException.exception("system_error");
        }
        return amount;
    }
}
