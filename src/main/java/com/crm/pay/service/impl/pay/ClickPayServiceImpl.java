/*
 * Creates ClickPay deposit orders and settles their payment notices. pay saves the deposit first,
 * because apiOrderNo and money come from the saved row. It then posts the signed fields and keeps
 * the returned payUrl on that row. callback recomputes the signature from the notice's own fields
 * with the secretKey read under CLICK_PAY_KEY and rejects a mismatch with ServiceException. Only
 * after that does it pass the notice to financeDepositService.updateCallback. Each method runs in
 * a transaction that rolls back on any exception, so a bad gateway answer after save also undoes
 * the deposit written in it.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.dto.callback.click.ClickPayResultDto;
import com.crm.pay.entity.callback.ClickPayCallbackEntity;
import com.crm.pay.entity.property.ClickPayPropertyEntity;
import com.crm.pay.service.ClickPayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.UUIDUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * ClickPay: the order is posted as JSON and answers the pay URL. Signatures are the lower-case MD5
 * of the listed values joined with nothing, followed by secretKey.
 */
@Service
public class ClickPayServiceImpl extends BasePayServiceImpl implements ClickPayService {

    private static final Logger log = LoggerFactory.getLogger(ClickPayServiceImpl.class);

    /**
     * Saves deposits in pay and applies verified notices in callback; both flows use this one
     * service.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        // The channel found by pay type is used twice: to read the ClickPay settings and to save
        // the deposit against it.
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        ClickPayPropertyEntity property = getPayProperty(channel, ClickPayPropertyEntity.class);
        // Save must come before the request, since the order number and amount sent are read from
        // the stored row, not from depositAddEntity.
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        Map<String, String> map = new HashMap<>();
        map.put("merchantId", property.getMerchantId());
        // Example: serial D100 and login 5001 give apiOrderNo D100_5001; the notice returns this
        // value and callback hands it on unchanged.
        map.put("apiOrderNo", table.getSerial() + "_" + table.getLogin());
        // The converted amount is written with two decimals, so 100 becomes 100.00; this same text
        // is signed, so body and signature agree.
        map.put("money", String.format("%.2f", table.getTransformAmount().doubleValue()));
        // A fresh random uniqueCode per request; it is one of the signed values, and the notice's
        // uniqueCode is signed back in callback.
        map.put("uniqueCode", UUIDUtil.getUUID());
        map.put("notifyUrl", property.getNotifyUrl());
        map.put("returnUrl", property.getReturnUrl());
        // Only merchantId, apiOrderNo, money and uniqueCode are signed, in that order; notifyUrl
        // and returnUrl go unsigned. signature is put in last, so it is never among its own
        // inputs.
        map.put("signature", sign(property.getSecretKey(), map.get("merchantId"), map.get("apiOrderNo"), map.get("money"), map.get("uniqueCode")));
        String url = property.getBaseUrl() + property.getOrderUrl();
        Connection.Response response = HttpUtil.post(url, null, map);
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // Success is the string "200" in code. A body that parses to null or any other code aborts
        // with the user-facing message and rolls the saved deposit back.
        if (result == null || !"200".equals(result.getString("code"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // The gateway's payUrl becomes the deposit's form URL and is returned for the caller to
        // redirect to.
        table.setFormUrl(result.getString("payUrl"));
        return table.getFormUrl();
    }

    /**
     * signature = MD5(apiOrderNo + money + OrderID + OrderStatus + uniqueCode + secretKey); OrderStatus "1" is paid.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ClickPayResultDto callback(ClickPayCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getApiOrderNo(), JSON.toJSONString(callbackEntity)));
        // Settings are read by the fixed CLICK_PAY_KEY rather than from a channel, as the notice
        // carries no pay type.
        ClickPayPropertyEntity property = getPayProperty("CLICK_PAY_KEY", false, ClickPayPropertyEntity.class);
        // The case-insensitive compare below accepts the gateway's signature in either hex case.
        String sign = sign(property.getSecretKey(), callbackEntity.getApiOrderNo(), callbackEntity.getMoney(),
                callbackEntity.getOrderID(), callbackEntity.getOrderStatus(), callbackEntity.getUniqueCode());
        if (!sign.equalsIgnoreCase(callbackEntity.getSignature())) {
            throw new ServiceException("fail");
        }
        // "1" is passed as the paid status next to the notice's OrderStatus; apiOrderNo names our
        // deposit and OrderID the gateway's order.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("1", callbackEntity.getApiOrderNo(),
                callbackEntity.getOrderID(), callbackEntity.getOrderStatus(), callbackEntity);
        // The gateway's money replaces the converted amount; a null or non-numeric money throws
        // here and rolls the transaction back.
        updateEntity.setTransformAmount(new BigDecimal(callbackEntity.getMoney()));
        financeDepositService.updateCallback(updateEntity);
        // Code 200 with msg success is the acknowledgement body returned to the gateway.
        ClickPayResultDto resultDto = new ClickPayResultDto();
        resultDto.setCode(200);
        resultDto.setMsg("success");
        return resultDto;
    }

    /**
     * Values are joined with no separator and key is appended: values m1, D100_5001, 100.00, u9
     * with key k hash "m1D100_5001100.00u9k".
     */
    private String sign(String key, String... values) {
        return MD5Util.getMD5(String.join("", values) + key);
    }
}
