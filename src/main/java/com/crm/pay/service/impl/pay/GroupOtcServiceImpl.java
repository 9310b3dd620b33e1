/*
 * Takes deposits through the Group OTC gateway. pay saves the deposit, posts a signed form of six
 * fields and returns the pay URL from the reply, throwing on any other code. callback rebuilds the
 * signature from five notice fields and, if it matches, updates the matching deposit with the
 * reported status and amount. Both directions use the same getSign and merchant key.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.GroupOtcCallbackEntity;
import com.crm.pay.entity.property.GroupOtcPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.GroupOtcService;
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
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Group OTC: the order is created server-side by form post (sign = MD5 of the fields sorted by key
 * as k=v&..., followed by &key=KEY, upper case) and its pay URL handed back; the notice is signed alike.
 */
@Service
public class GroupOtcServiceImpl extends BasePayServiceImpl implements GroupOtcService {
    /**
     * Logs each order request with its reply and each notice, keyed by order number.
     */
    private static final Logger log = LoggerFactory.getLogger(GroupOtcServiceImpl.class);

    /**
     * Saves the deposit before the order and applies the notice later.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        GroupOtcPropertyEntity payProperty = getPayProperty(channel, GroupOtcPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantNo", payProperty.getMerchantNo());
        // serial_login, returned as orderNo in the notice to find the deposit.
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        // Two decimals, for example 20 becomes "20.00".
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("userId", String.valueOf(table.getCustomId()));
        map.put("notifyUrl", payProperty.getNotifyUrl());
        map.put("returnUrl", payProperty.getReturnUrl());
        // Signed before sign itself is added, so the signature covers the six fields above.
        map.put("sign", getSign(map, payProperty.getKey()));
        String url = payProperty.getBaseUrl() + payProperty.getOrderUrl();
        Connection.Response response = HttpUtil.post(url, map);
        log.info(String.format("url:%s,data:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // The code is read as a string, so a numeric 0 also passes; a null body or any other code
        // throws and rolls back the saved deposit.
        if (result == null || !"0".equals(result.getString("code"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // payUrl sits at the top level of the reply.
        table.setFormUrl(result.getString("payUrl"));
        return table.getFormUrl();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(GroupOtcCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getOrderNo(), JSON.toJSONString(callbackEntity)));
        // Looked up by the fixed code "GROUP_OTC_PAY", since the notice carries no channel.
        GroupOtcPropertyEntity payProperty = getPayProperty("GROUP_OTC_PAY", false, GroupOtcPropertyEntity.class);
        // Only these five fields are signed; any other notice fields are not covered.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantNo", callbackEntity.getMerchantNo());
        map.put("orderNo", callbackEntity.getOrderNo());
        map.put("tradeNo", callbackEntity.getTradeNo());
        map.put("amount", callbackEntity.getAmount());
        map.put("status", callbackEntity.getStatus());
        // A null sign in the notice never equals the computed one, so it is rejected.
        if (!getSign(map, payProperty.getKey()).equals(callbackEntity.getSign())) {
            throw new ServiceException("fail");
        }
        // Passes "1" next to the notice status; orderNo finds the deposit and tradeNo is the
        // gateway's number.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("1", callbackEntity.getOrderNo(), callbackEntity.getTradeNo(), callbackEntity.getStatus(), callbackEntity);
        // A missing or non-numeric amount throws and rolls back the update.
        updateEntity.setTransformAmount(new BigDecimal(callbackEntity.getAmount()));
        financeDepositService.updateCallback(updateEntity);
    }

    /**
     * Key-sorted k=v pairs, then "&key=" and the key, MD5 upper-cased.
     */
    private String getSign(Map<String, String> map, String key) {
        return MD5Util.getMD5(MapUtil.getStringSortByKey(map) + "&key=" + key).toUpperCase();
    }
}
