/*
 * Opens a Praxis cashier session for a deposit and answers the gateway's notices. pay saves the
 * deposit, builds the request with a timestamp in seconds and an amount in minor units, signs six
 * of its fields into the Gt-Authentication header and stores the returned redirect url. callback
 * recomputes the notice signature, updates the deposit only for a final transaction status and
 * returns a reply map with status, description and timestamp. sign serves both methods, each with
 * its own field list.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.property.PraxisPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.PraxisService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.HttpUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Praxis cashier: the session is opened server-side and the customer sent to its redirect_url.
 * Gt-Authentication is the SHA-384 hex of fixed fields joined without separator plus merchantSecret:
 * request merchant_id, application_key, timestamp, intent, cid, order_id; notice merchant_id,
 * application_key, timestamp, order_id, tid, transaction_status.
 */
@Service
public class PraxisServiceImpl extends BasePayServiceImpl implements PraxisService {

    private static final Logger log = LoggerFactory.getLogger(PraxisServiceImpl.class);

    /**
     * The deposit is updated only for these transaction states; any other state is acknowledged
     * without touching it.
     */
    private static final List<String> FINAL_STATUS = Arrays.asList("approved", "rejected", "cancelled", "error");

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        PraxisPropertyEntity property = getPayProperty(channel, PraxisPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // Values are Objects so that timestamp and amount serialize as JSON numbers.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("merchant_id", property.getMerchantId());
        map.put("application_key", property.getApplicationKey());
        // The timestamp is in whole seconds; for example, 12345678 ms becomes 12345.
        map.put("timestamp", System.currentTimeMillis() / 1000);
        map.put("intent", "payment");
        map.put("cid", String.valueOf(table.getCId()));
        map.put("order_id", table.getSerial() + "_" + table.getLogin());
        // The amount is in minor units: 100.50 becomes 10050. Digits past two decimals are
        // dropped, so 12.345 becomes 1234.
        map.put("amount", table.getTransformAmount().movePointRight(2).longValue());
        map.put("currency", table.getTransformCurrency());
        map.put("notification_url", property.getCallbackUrl());
        map.put("return_url", property.getPickupUrl());
        map.put("version", property.getVersion());
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", "application/json");
        // The header is built from values read back out of the map, so the signed timestamp and
        // ids are exactly the ones sent.
        headers.put("Gt-Authentication", sign(property, map.get("merchant_id"), map.get("application_key"), map.get("timestamp"),
                map.get("intent"), map.get("cid"), map.get("order_id")));
        String url = property.getBaseUrl() + property.getPayUrl();
        Connection.Response response = HttpUtil.post(url, headers, JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // Only status "0" together with a redirect_url counts as success. Anything else throws and
        // rolls back the saved deposit.
        if (result == null || !"0".equals(result.getString("status")) || result.getString("redirect_url") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        table.setFormUrl(result.getString("redirect_url"));
        return result.getString("redirect_url");
    }

    /**
     * Answers status 0 when the notice is taken (final states update the deposit), 1 when its
     * signature does not match.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> callback(Map<String, String> callback) throws Exception {
        log.info(String.format("callback data:%s", JSON.toJSONString(callback)));
        PraxisPropertyEntity property = getPayProperty("PRAXIS_PAY_KEY", false, PraxisPropertyEntity.class);
        // Each part is appended as an Object, so a missing notice field enters the hashed string
        // as the text null.
        String sign = sign(property, callback.get("merchant_id"), callback.get("application_key"), callback.get("timestamp"),
                callback.get("order_id"), callback.get("tid"), callback.get("transaction_status"));
        Map<String, Object> result = new HashMap<>(4);
        // The reply carries its own timestamp in seconds in both outcomes.
        result.put("timestamp", System.currentTimeMillis() / 1000);
        // A missing sign parameter also takes this branch, because equalsIgnoreCase(null) is
        // false. The method returns normally instead of throwing.
        if (!sign.equalsIgnoreCase(callback.get("sign"))) {
            result.put("status", 1);
            result.put("description", "signature mismatch");
            return result;
        }
        String status = callback.get("transaction_status");
        if (FINAL_STATUS.contains(status)) {
            // approved and the notice status go to the base helper, so rejected, cancelled and
            // error notices reach the same update path as approved ones.
            financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("approved", callback.get("order_id"),
                    callback.get("tid"), status, callback));
        }
        // Non-final states also answer 0, which acknowledges the notice without an update.
        result.put("status", 0);
        result.put("description", "Ok");
        result.put("version", property.getVersion());
        return result;
    }

    /**
     * Concatenates the parts with no separator and appends the merchant secret before hashing. For
     * example, parts m1, k1 and 12345 give m1k112345 followed by the secret. The result depends on
     * part order, so each caller must pass its fields in its fixed sequence.
     */
    private String sign(PraxisPropertyEntity property, Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return DigestUtils.sha384Hex(builder.append(property.getMerchantSecret()).toString());
    }
}
