/*
 * Runs S2S checkout deposits. pay saves a deposit, posts a purchase session carrying a hash over
 * the order fields, and returns the redirect_url it gets back, also storing it on the deposit row.
 * callback recomputes the notice hash with the same password and answers "fail" on a mismatch.
 * Otherwise it passes "settled", the gateway id, the order status and the notice to the deposit
 * service and answers "OK".
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.S2sPayCallbackEntity;
import com.crm.pay.entity.property.S2sPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.S2sPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.ShaUtil;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * S2S checkout: a session is posted as JSON and answers redirect_url. Hash of the session:
 * sha1(md5(UPPER(number + amount + currency + description + password))); of the notice:
 * the same over id + order_number + order_amount + order_currency + order_description.
 */
@Service
public class S2sPayServiceImpl extends BasePayServiceImpl implements S2sPayService {
    private static final Logger log = LoggerFactory.getLogger(S2sPayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity entity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(entity.getPayType());
        S2sPayPropertyEntity property = getPayProperty(channel, S2sPayPropertyEntity.class);
        entity.setCurrency(channel.getCurrency());
        entity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(entity, channel);
        // An ordered JSON object, so the order fields serialize in put order.
        JSONObject order = new JSONObject(true);
        order.put("number", table.getSerial() + "_" + table.getLogin());
        // Amount as a two-decimal string, e.g. 20 becomes "20.00". The hash reads these same
        // strings back.
        order.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        order.put("currency", table.getTransformCurrency());
        order.put("description", "Deposit " + table.getLogin());
        JSONObject body = new JSONObject(true);
        body.put("merchant_key", property.getMerchantKey());
        body.put("operation", "purchase");
        body.put("order", order);
        body.put("success_url", property.getSuccessUrl());
        body.put("cancel_url", property.getCancelUrl());
        // The hash text is number, amount, currency and description joined with no separator.
        body.put("hash", hash(order.getString("number") + order.getString("amount") + order.getString("currency")
                + order.getString("description"), property.getPassword()));
        Map<String, String> headers = new HashMap<>(1);
        headers.put("Content-Type", "application/json");
        String url = property.getBaseUrl() + property.getPayUrl();
        Connection.Response response = HttpUtil.post(url, headers, body.toJSONString());
        log.info(String.format("url:%s,json:%s,body:%s", url, body.toJSONString(), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // A missing body or an empty redirect_url throws, rolling back the saved deposit.
        String payUrl = result == null ? null : result.getString("redirect_url");
        if (Strings.isNullOrEmpty(payUrl)) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        table.setFormUrl(payUrl);
        return payUrl;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String callback(S2sPayCallbackEntity entity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(entity)));
        // Loads the settings by key, since notices carry no channel.
        S2sPayPropertyEntity property = getPayProperty("S2S_PAY_KEY", false, S2sPayPropertyEntity.class);
        // The notice hash starts with the gateway's id rather than the order number. Fields are
        // joined as strings, so a null field becomes "null".
        String hash = hash(entity.getId() + entity.getOrder_number() + entity.getOrder_amount() + entity.getOrder_currency()
                + entity.getOrder_description(), property.getPassword());
        log.info(String.format("order no:%s callback hash:%s, hash:%s", entity.getOrder_number(), entity.getHash(), hash));
        // A mismatch answers "fail" without an exception, so nothing is changed.
        if (!hash.equalsIgnoreCase(entity.getHash())) {
            return "fail";
        }
        // The gateway id is stored as the channel serial.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("settled", entity.getOrder_number(),
                entity.getId(), entity.getOrder_status(), entity));
        return "OK";
    }

    private String hash(String data, String password) {
        // Upper-casing covers the password too, before MD5. SHA-1 is then taken of the MD5 string.
        return ShaUtil.sha1(MD5Util.getMD5((data + password).toUpperCase()));
    }
}
