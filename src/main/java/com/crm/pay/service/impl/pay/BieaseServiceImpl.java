/*
 * Creates deposits through a gateway that answers a posted order with a pay URL, and settles them
 * from notices that arrive as a field map. pay saves the deposit, fills the order fields from the
 * properties and the saved row, and signs them with getSign and secretKey. It posts them and keeps
 * data.payUrl from a code 200 answer. callback takes sign out of the notice and re-signs the
 * remaining fields with callbackKey. On a match, it updates the deposit by apiOrderNo with the
 * gateway orderNo and status.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.property.BieasePropertyEntity;
import com.crm.pay.service.BieaseService;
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
import com.crm.rely.backend.util.MapUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Biease: the order is posted server-side and answers the pay URL. Both ways are signed MD5 over
 * the fields sorted by key plus &key=: requests with secretKey, notices with callbackKey.
 */
@Service
public class BieaseServiceImpl extends BasePayServiceImpl implements BieaseService {
    private static final Logger log = LoggerFactory.getLogger(BieaseServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        BieasePropertyEntity payProperty = getPayProperty(channel, BieasePropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        // The deposit is saved first because the order number and amount come from the stored row.
        // Any later throw rolls the save back.
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("appId", payProperty.getAppId());
        // apiOrderNo is serial_login, e.g. D7_42. The notice returns it under the same name.
        map.put("apiOrderNo", table.getSerial() + "_" + table.getLogin());
        map.put("apiOrderType", payProperty.getApiOrderType());
        map.put("apiAmountType", payProperty.getApiAmountType());
        map.put("legaltenderid", payProperty.getLegaltenderid());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("notifyUrl", payProperty.getNotifyUrl());
        // The fields are signed before sign is added, so the hash covers only the seven fields
        // above.
        map.put("sign", getSign(map, payProperty.getSecretKey()));
        String url = payProperty.getBaseUrl() + payProperty.getPayUrl();
        Connection.Response response = HttpUtil.post(url, map);
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // Success is code 200 as a string. A blank answer or any other code raises the user-facing
        // error, and data.payUrl is read only after this check.
        if (result == null || !"200".equals(result.getString("code"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        table.setFormUrl(result.getJSONObject("data").getString("payUrl"));
        return table.getFormUrl();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(Map<String, String> callbackParams) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callbackParams)));
        BieasePropertyEntity payProperty = getPayProperty("BIEASE_PAY_TYPE_KEY", false, BieasePropertyEntity.class);
        // Removing sign changes the caller's map. Every other notice field is therefore signed,
        // and the map later passed on as callback data no longer holds sign.
        String sign = callbackParams.remove("sign");
        // A missing sign makes remove return null, which never matches.
        if (!getSign(callbackParams, payProperty.getCallbackKey()).equalsIgnoreCase(sign)) {
            throw new ServiceException("fail");
        }
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("1", callbackParams.get("apiOrderNo"), callbackParams.get("orderNo"), callbackParams.get("status"), callbackParams);
        financeDepositService.updateCallback(updateEntity);
    }

    private String getSign(Map<String, String> map, String key) {
        // MD5 over the key-sorted k=v pairs plus &key=, upper-cased. For example, fields a=1 and
        // b=2 with key K hash the string a=1&b=2&key=K.
        return MD5Util.getMD5(MapUtil.getStringSortByKey(map) + "&key=" + key).toUpperCase();
    }
}
