/*
 * Starts a PayOk deposit and settles it from the gateway's notice. pay resolves the channel and
 * its properties, saves the deposit row, posts a signed JSON order and keeps the returned pay url
 * on the row. callback loads the properties for the notice's pay type, checks the raw body against
 * the sign header and passes the result to the deposit service. Each method runs in its own
 * transaction, so a thrown exception undoes the deposit write it made.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.PayOkCallbackEntity;
import com.crm.pay.entity.property.PayOkPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.PayOkService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.RSAUtil;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * PayOk (one channel per currency): the order is posted as JSON with the header sign =
 * SHA1withRSA of the body with priKey; a notice's raw body is checked against its sign header
 * with okPubKey.
 */
@Service
public class PayOkServiceImpl extends BasePayServiceImpl implements PayOkService {

    private static final Logger log = LoggerFactory.getLogger(PayOkServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        PayOkPropertyEntity property = getPayProperty(channel, PayOkPropertyEntity.class);
        // Currency and transform currency are set from the channel before save, so the stored row
        // and the order built from it carry the channel's currencies.
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId", property.getMerchantId());
        // The order number joins serial and login with an underscore; for example, serial D1001
        // and login 8888 give D1001_8888.
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        // The transformed amount is sent with two decimals; for example, 100.5 becomes 100.50.
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", property.getCurrency());
        map.put("countryCode", property.getCountryCode());
        map.put("notifyUrl", property.getCallbackUrl());
        map.put("returnUrl", property.getPickupUrl());
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The body is serialized once, and this exact string is both signed and posted. If it were
        // rebuilt after signing, its bytes could differ from what the signature covers.
        String body = JSON.toJSONString(map);
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", "application/json");
        headers.put("sign", RSAUtil.signSHA1(body, property.getPriKey()));
        String url = property.getBaseUrl() + property.getOrderCreateUrl();
        Connection.Response response = HttpUtil.post(url, headers, body);
        log.info(String.format("url:%s,json:%s,body:%s", url, body, response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // A body that parses to nothing, a code other than "0" or a missing data object aborts the
        // call, which rolls back the saved deposit.
        if (result == null || !"0".equals(result.getString("code")) || result.getJSONObject("data") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        String payUrl = result.getJSONObject("data").getString("payUrl");
        table.setFormUrl(payUrl);
        return payUrl;
    }

    /**
     * data is the raw notice body, payType the channel of the route it came in on.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(PayOkCallbackEntity entity, String data, String payType) throws Exception {
        log.info(String.format("callback payType:%s,sign:%s,data:%s", payType, entity.getSign(), data));
        PayOkPropertyEntity property = getPayProperty(payType, false, PayOkPropertyEntity.class);
        // The signature is checked over the raw body as received, not over the parsed entity,
        // because serializing the entity again could reorder or reformat fields. A missing sign
        // header fails before any key work.
        if (Strings.isNullOrEmpty(entity.getSign()) || !RSAUtil.verify(data, entity.getSign(), property.getOkPubKey())) {
            throw new ServiceException("fail");
        }
        // Only a verified notice reaches the deposit update. The literal SUCCESS, the order and
        // trade numbers and the notice's status go to the base helper that builds the update.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("SUCCESS", entity.getOrderNo(),
                entity.getTradeNo(), entity.getStatus(), entity));
    }
}
