/*
 * Takes deposits through the FlashEx gateway. pay loads the channel and its settings, fetches the
 * current rate, saves the deposit with that rate, then posts a signed JSON order and returns the
 * pay URL from the reply. Any unusable reply throws, so the transaction rolls back. callback
 * checks the notice's signature with the callback key before updating the matching deposit. Both
 * directions build their signature with the same getSign, differing only in the key passed.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.crm.pay.entity.flash.FlashExOrderEntity;
import com.crm.pay.entity.property.FlashExPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FlashExService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;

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
 * FlashEx: the gateway's rate sets the deposit rate, then the order is created server-side
 * (_sign = MD5 of the fields sorted by key as k=v&..., followed by &key=shopKey, upper case) and
 * its pay URL handed back; the notice is signed the same way with callbackKey.
 */
@Service
public class FlashExServiceImpl extends BasePayServiceImpl implements FlashExService {
    /**
     * Logs every rate reply, order request and notice, so the gateway's raw replies can be traced.
     */
    private static final Logger log = LoggerFactory.getLogger(FlashExServiceImpl.class);

    /**
     * One message for every gateway failure, so the user never sees the gateway's own error text.
     */
    private static final String FAIL = "Payment platform is abnormal, please try again later or contact customer service.";

    /**
     * Saves the deposit row before the order is sent and applies the notice to it later.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        FlashExPropertyEntity payProperty = getPayProperty(channel, FlashExPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        // The rate is fetched before saving because the deposit is stored with it, and the saved
        // row supplies the converted amount sent in the order.
        Connection.Response rateResponse = HttpUtil.get(payProperty.getBaseUrl() + payProperty.getRateUrl());
        log.info("flashex rate:" + rateResponse.body());
        JSONObject rate = JSON.parseObject(rateResponse.body());
        // A null parse result, a non-zero code or a missing data object all fail the same way,
        // before anything is saved.
        if (rate == null || rate.getIntValue("code") != 0 || rate.getJSONObject("data") == null) {
            throw new PayValidatedException(FAIL);
        }
        depositAddEntity.setRate(rate.getJSONObject("data").getBigDecimal("rate"));
        // The returned row supplies the serial, login, customer id and converted amount for the
        // order.
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);

        FlashExOrderEntity order = new FlashExOrderEntity();
        order.setAppId(payProperty.getShopNo());
        order.setApiUserId(String.valueOf(table.getCustomId()));
        // Always two decimals, for example 100 becomes "100.00".
        order.setAmount(String.format("%.2f", table.getTransformAmount().doubleValue()));
        order.setApiAmountType(payProperty.getApiAmountType());
        order.setApiOrderType(payProperty.getApiOrderType());
        order.setTradeType(payProperty.getTradeType());
        // The gateway order id joins serial and login, for example serial D100 and login 5001 give
        // "D100_5001"; the notice's apiOrderId carries it back to find the deposit.
        order.setApiOrderId(table.getSerial() + "_" + table.getLogin());
        // Unix time in seconds, not milliseconds.
        order.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000));
        order.setNotifyUrl(payProperty.getNotifyUrl());
        // The order is turned into a map of its JSON field names; sign is still unset here, and
        // fastjson leaves null fields out by default, so the signature covers the other fields
        // only.
        order.setSign(getSign(JSON.parseObject(JSON.toJSONString(order), new TypeReference<Map<String, String>>() {
        }), payProperty.getShopKey()));
        String url = payProperty.getBaseUrl() + payProperty.getOrderUrl();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The body is serialized again after setSign, so this time the signature goes along with
        // the order.
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(order));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(order), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // Same three checks as the rate reply; the pay URL is read from data, not from the top
        // level.
        if (result == null || result.getIntValue("code") != 0 || result.getJSONObject("data") == null) {
            throw new PayValidatedException(FAIL);
        }
        table.setFormUrl(result.getJSONObject("data").getString("payUrl"));
        return table.getFormUrl();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(Map<String, String> callbackEntity) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackEntity)));
        // Settings are looked up by the fixed code "FLASHEX_PAY", since the notice carries no
        // channel.
        FlashExPropertyEntity payProperty = getPayProperty("FLASHEX_PAY", false, FlashExPropertyEntity.class);
        // Works on a copy so the incoming map keeps _sign for the log line and the stored notice.
        Map<String, String> map = new HashMap<>(callbackEntity);
        // _sign is taken out so the signature is rebuilt over all other notice fields, whatever
        // they are.
        String sign = map.remove("_sign");
        // A missing or different _sign is rejected before any deposit is touched.
        if (sign == null || !getSign(map, payProperty.getCallbackKey()).equals(sign)) {
            throw new ServiceException("fail");
        }
        // Passes "1" next to the notice's status, with apiOrderId for the deposit and orderId as
        // the gateway's own number.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("1", map.get("apiOrderId"), map.get("orderId"), map.get("status"), callbackEntity);
        // The amount recorded is the one the gateway reports; a missing or non-numeric amount
        // throws and rolls back the update.
        updateEntity.setTransformAmount(new BigDecimal(map.get("amount")));
        financeDepositService.updateCallback(updateEntity);
    }

    /**
     * Sorts the map into k=v pairs, appends "&key=" and the key, and upper-cases the MD5 hex.
     */
    private String getSign(Map<String, String> map, String key) {
        return MD5Util.getMD5(MapUtil.getStringSortByKey(map) + "&key=" + key).toUpperCase();
    }
}
