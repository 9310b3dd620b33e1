/*
 * Creates Konnexpy deposits and settles them by querying the platform instead of relying on notice
 * fields. pay saves the deposit and posts the order with Basic authorization. It keeps the
 * returned ticket as the channel serial and the returned url as the form URL. callback takes the
 * ticket from the notice and fetches that transaction with the authorization of the fixed
 * KONNEXPY_PAY property, then maps its status to a final deposit state. headers() builds a fresh
 * map on each call, so the Content-Type added in pay never reaches the GET in callback.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.KonnexoyCallbackEntity;
import com.crm.pay.entity.property.KonnexpyPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.KonnexpyService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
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
 * Konnexpy: the order is created with Basic authorization and answers a ticket and a pay URL.
 * A notice carries only the ticket, so its outcome is read back from the transaction query.
 */
@Service
public class KonnexpyServiceImpl extends BasePayServiceImpl implements KonnexpyService {

    private static final Logger log = LoggerFactory.getLogger(KonnexpyServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        KonnexpyPropertyEntity property = getPayProperty(channel, KonnexpyPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // Nothing in this body is signed, so the key order of a plain HashMap is enough.
        Map<String, String> map = new HashMap<>(6);
        map.put("username", property.getUsername());
        // username and api_key travel in the JSON body, separately from the Authorization header.
        map.put("api_key", property.getApiKey());
        map.put("reference", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        map.put("return_url", property.getPickupUrl());
        Map<String, String> headers = headers(property);
        headers.put("Content-Type", "application/json");
        String url = property.getBaseUrl() + property.getDepositUel();
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(map));
        // The log shows only the reference, not the request map that contains api_key.
        log.info(String.format("url:%s,reference:%s,body:%s", url, map.get("reference"), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // Success is judged by the ticket alone. A missing body or an empty ticket throws and
        // rolls the transaction back.
        if (result == null || Strings.isNullOrEmpty(result.getString("ticket"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // The ticket is stored as the channel serial because it is the only identifier a notice
        // carries.
        table.setChannelSerial(result.getString("ticket"));
        table.setFormUrl(result.getString("url"));
        return result.getString("url");
    }

    /**
     * APPROVED marks the deposit paid, DECLINED failed; any other state changes nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(KonnexoyCallbackEntity callbackEntity) throws Exception {
        KonnexpyPropertyEntity property = getPayProperty("KONNEXPY_PAY", false, KonnexpyPropertyEntity.class);
        String url = property.getBaseUrl() + property.getTransactionUel() + "/" + callbackEntity.getTicket();
        Connection.Response response = HttpUtil.get(url, headers(property));
        log.info(String.format("url:%s,body:%s", url, response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // The answer must echo the notice's ticket; otherwise the call throws and no deposit
        // changes.
        if (result == null || !callbackEntity.getTicket().equals(result.getString("ticket"))) {
            throw new ServiceException("fail");
        }
        int status;
        if ("APPROVED".equals(result.getString("status"))) {
            status = Constants.CALLBACE_SUCCESS_STATUS;
        } else if ("DECLINED".equals(result.getString("status"))) {
            status = Constants.CALLBACE_FAIL_STATUS;
        } else {
            // Any other state, such as a pending one, returns here without touching the deposit.
            return;
        }
        // The deposit is found by the reference in the platform's answer, which is the
        // serial_login sent in pay, not by anything in the notice itself.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity(result.getString("reference"),
                callbackEntity.getTicket(), status, result));
    }

    /**
     * Each call returns a new map. Basic and a space are prefixed to the property value, so the
     * property must hold only the credential part.
     */
    private Map<String, String> headers(KonnexpyPropertyEntity property) {
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Authorization", "Basic " + property.getAuthorizationBasic());
        return headers;
    }
}
