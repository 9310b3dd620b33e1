/*
 * Starts a PayPaga deposit and settles it by asking the gateway for the order's state. pay saves
 * the deposit, posts the order with a bearer token and keeps the returned payment url. callback
 * uses the notice only for its order number: it queries that order with its own token and maps the
 * status in the answer to a deposit update. Both pay and callback call headers, so each of them
 * requests a new token before its main request.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.PayPagaCallbackEntity;
import com.crm.pay.entity.property.PayPagaPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.PayPagaService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;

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
 * PayPaga: an OAuth token (client credentials) authorizes the payment request; a notice carries no
 * signature, so the order is read back from the gateway (queryUel) and its answer decides.
 */
@Service
public class PayPagaServiceImpl extends BasePayServiceImpl implements PayPagaService {

    private static final Logger log = LoggerFactory.getLogger(PayPagaServiceImpl.class);

    /**
     * callback has no route pay type, so it always loads the properties under this key.
     */
    private static final String PAY_TYPE = "PAYPAGA_PAY_TYPE";

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        PayPagaPropertyEntity property = getPayProperty(channel, PayPagaPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // Nothing here is signed, so field order does not matter. The amount keeps two decimals,
        // and the currency is the row's transform currency.
        Map<String, String> map = new HashMap<>(8);
        map.put("merchantId", property.getMerchantId());
        map.put("paymentMethodCode", property.getPaymentMethodCode());
        map.put("bankCode", table.getBankCode());
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        map.put("successUrl", property.getSuccessUrl());
        // headers returns a new mutable map that holds only Authorization, so Content-Type can be
        // added to it.
        Map<String, String> headers = headers(property);
        headers.put("Content-Type", "application/json");
        Connection.Response response = HttpUtil.post(property.getPaymentUrl(), headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", property.getPaymentUrl(), JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // Only a missing paymentUrl counts as failure; the exception rolls back the saved deposit.
        if (result == null || result.getString("paymentUrl") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        table.setFormUrl(result.getString("paymentUrl"));
        return result.getString("paymentUrl");
    }

    /**
     * PAID marks the deposit paid, FAILED marks it failed; other states change nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(PayPagaCallbackEntity entity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(entity)));
        PayPagaPropertyEntity property = getPayProperty(PAY_TYPE, false, PayPagaPropertyEntity.class);
        // The order number from the notice is appended to the query string as is, without
        // encoding.
        String url = property.getQueryUel() + "?orderNo=" + entity.getOrderNo();
        Connection.Response response = HttpUtil.get(url, headers(property));
        log.info(String.format("url:%s,body:%s", url, response.body()));
        JSONObject order = JSON.parseObject(response.body());
        // The notice is taken only if the gateway answers with the same order number. A missing
        // number on either side throws fail.
        if (order == null || entity.getOrderNo() == null || !entity.getOrderNo().equals(order.getString("orderNo"))) {
            throw new ServiceException("fail");
        }
        // For example, PAID gives the success status and FAILED the fail status. A pending state
        // returns below with no update.
        int status;
        if ("PAID".equals(order.getString("status"))) {
            status = Constants.CALLBACE_SUCCESS_STATUS;
        } else if ("FAILED".equals(order.getString("status"))) {
            status = Constants.CALLBACE_FAIL_STATUS;
        } else {
            return;
        }
        // The gateway's transactionId and its full order answer go into the update, not the
        // notice's own fields.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity(entity.getOrderNo(),
                order.getString("transactionId"), status, order);
        // The amount the gateway reports replaces the transform amount. If amount is absent, new
        // BigDecimal throws and the transaction rolls back.
        updateEntity.setTransformAmount(new BigDecimal(order.getString("amount")));
        financeDepositService.updateCallback(updateEntity);
    }

    /**
     * Fetches an access token by posting the client-credential form, then wraps it as a Bearer
     * header. A body without access_token throws the same platform error as pay, even when called
     * from callback.
     */
    private Map<String, String> headers(PayPagaPropertyEntity property) throws Exception {
        Map<String, String> form = new HashMap<>(4);
        form.put("grant_type", property.getGrantType());
        form.put("client_id", property.getClientId());
        form.put("client_secret", property.getClientSecret());
        Connection.Response response = HttpUtil.post(property.getAccessTokenUrl(), form);
        JSONObject token = JSON.parseObject(response.body());
        if (token == null || token.getString("access_token") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Authorization", "Bearer " + token.getString("access_token"));
        return headers;
    }
}
