/*
 * Creates deposits through a gateway that takes buy orders server to server, and settles them from
 * signed notices. pay saves the deposit first, then posts the order number, two-decimal amount and
 * return URL with an MD5 signature built with key. On success it stores and returns the PayUrl
 * from the answer. callback verifies the MD5 of the notice's data text plus callbackKey. It then
 * parses that same text into the order body and passes the body's order number and status to the
 * shared deposit update.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.bear.BearExBodyPayCallbackEntity;
import com.crm.pay.entity.callback.bear.BearExPayCallbackEntity;
import com.crm.pay.entity.property.BearExPayPropertyEntity;
import com.crm.pay.service.BearExPayService;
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

import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * BearEx: a buy order is created server-side (signed MD5 with key) and its pay URL handed back;
 * the notice carries the order as JSON text signed MD5 with callbackKey.
 */
@Service
public class BearExPayServiceImpl extends BasePayServiceImpl implements BearExPayService {
    private static final Logger log = LoggerFactory.getLogger(BearExPayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        BearExPayPropertyEntity payProperty = getPayProperty(channel, BearExPayPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        // The order number and amount below come from the saved row, so saving has to come first.
        // A failed gateway answer later throws, and the transactional rollback removes the row.
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("MerchantUID", payProperty.getMerchantId());
        map.put("MerchantBuyOrderNo", table.getSerial() + "_" + table.getLogin());
        // The amount has two decimals, e.g. 100 becomes 100.00. The same string goes into the
        // signature, so the signed and sent values match.
        map.put("MerchantBuyOrderMoney", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("ReturnUrl", payProperty.getPickupUrl());
        // MD5(MerchantUID + MerchantBuyOrderNo + MerchantBuyOrderMoney + key)
        map.put("Sign", MD5Util.getMD5(map.get("MerchantUID") + map.get("MerchantBuyOrderNo") + map.get("MerchantBuyOrderMoney") + payProperty.getKey()));
        String url = payProperty.getBaseUrl() + payProperty.getCreateBuyOrder();
        Connection.Response response = HttpUtil.post(url, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // Only Code "0" counts as success. A blank answer or any other code raises the user-facing
        // error, so PayUrl is read only after a successful answer.
        if (result == null || !"0".equals(result.getString("Code"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        table.setFormUrl(result.getString("PayUrl"));
        return table.getFormUrl();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(BearExPayCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        BearExPayPropertyEntity payProperty = getPayProperty("BEAR_EX_PAY_KEY", false, BearExPayPropertyEntity.class);
        // The signature covers the raw data string, so it is checked before parsing. Null data or
        // a missing sign rejects the notice.
        if (callbackEntity.getData() == null || !MD5Util.getMD5(callbackEntity.getData() + payProperty.getCallbackKey()).equalsIgnoreCase(callbackEntity.getSign())) {
            throw new ServiceException("fail");
        }
        BearExBodyPayCallbackEntity body = JSON.parseObject(callbackEntity.getData(), BearExBodyPayCallbackEntity.class);
        // No gateway trade number is passed. The order number and status come from the parsed
        // body, not from the outer wrapper.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("1", body.getMerchantBuyOrderNo(), null, body.getMerchantBuyOrderStatus(), body);
        financeDepositService.updateCallback(updateEntity);
    }
}
