/*
 * Takes crypto deposits through a processing gateway. pay looks up the rate of the chosen coin
 * against the channel currency and saves the deposit in that coin at that rate. It then asks the
 * gateway for a deposit address tied to the order number and returns a pay page URL carrying
 * address, amount and coin. callback checks the notice's key header and the HMAC of the raw body,
 * maps the gateway status to the deposit callback statuses and hands the result to the deposit
 * service. Both outbound calls go through post, which signs the JSON body and throws when the
 * answer has no data.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.alpha.AlphaPayRateEntity;
import com.crm.pay.entity.callback.alpha.AlphaCallbackEntity;
import com.crm.pay.entity.property.AlphaPayPropertyEntity;
import com.crm.pay.service.AlphaService;
import com.crm.pay.service.FinanceDepositService;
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
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.HmacUtils;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.WebUtils;

/**
 * Alpha crypto processing: the rate of the pair (bank code coin -> channel currency) is read, the
 * deposit is saved at that rate and a deposit address is taken for it; the pay URL shows that
 * address. Calls and notices carry X-Processing-Key and X-Processing-Signature, the hex
 * HMAC-SHA512 of the JSON body keyed by the secret.
 */
@Service
public class AlphaServiceImpl extends BasePayServiceImpl implements AlphaService {
    private static final Logger log = LoggerFactory.getLogger(AlphaServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        AlphaPayPropertyEntity payProperty = getPayProperty(channel, AlphaPayPropertyEntity.class);
        // The bank code carries the coin symbol here. It is both the pair's source currency and
        // the deposit's transform currency.
        String coin = depositAddEntity.getBankCode();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("currency_from", coin);
        map.put("currency_to", channel.getCurrency());
        // The pair request needs no order, so it runs before anything is saved.
        JSONObject result = post(payProperty, payProperty.getCurrenciesPairs(), map);
        BigDecimal rate = null;
        // Every returned pair is scanned, and the last one matching both currencies wins. For
        // example, rate_from 2 and rate_to 3 give 0.6666666666, truncated to ten places.
        for (AlphaPayRateEntity pair : result.getJSONArray("data").toJavaList(AlphaPayRateEntity.class)) {
            if (coin.equals(pair.getCurrency_from().getCurrency()) && channel.getCurrency().equals(pair.getCurrency_to().getCurrency())) {
                // coins per unit of the channel currency
                rate = new BigDecimal(pair.getRate_from()).divide(new BigDecimal(pair.getRate_to()), 10, RoundingMode.DOWN);
            }
        }
        // With no matching pair there is no rate, so nothing is saved and the caller gets
        // system_error.
        if (rate == null) {
            throw ServiceException.exception("system_error");
        }
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(coin);
        depositAddEntity.setRate(rate);
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        // The same map is cleared and reused for the address request, so the pair fields do not go
        // along with it.
        map.clear();
        map.put("currency", coin);
        map.put("foreign_id", table.getSerial() + "_" + table.getLogin());
        // foreign_id ties the address to serial_login. callback reads it back as foreign_id to
        // find the deposit.
        String address = post(payProperty, payProperty.getAddressesTake(), map).getJSONObject("data").getString("address");
        // The amount is rounded up to six places, e.g. 0.1234561 becomes 0.123457, so the amount
        // shown is never below the stored one.
        String url = String.format("%s?address=%s&amount=%s&currency=%s", payProperty.getPayUrl(), address,
                table.getTransformAmount().setScale(6, RoundingMode.UP).toPlainString(), coin);
        table.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(AlphaCallbackEntity callbackEntity, String key, String did) throws Exception {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        // The signature covers the exact bytes received, so the body is taken from
        // ContentCachingRequestWrapper rather than re-serialising callbackEntity. The request must
        // already be wrapped, because getNativeRequest returns null otherwise. The body must also
        // already have been read, since the cache holds only consumed bytes.
        String body = new String(WebUtils.getNativeRequest(request, ContentCachingRequestWrapper.class).getContentAsByteArray(), StandardCharsets.UTF_8);
        log.info(String.format("callback data:%s", body));
        AlphaPayPropertyEntity payProperty = getPayProperty("ALPHA_PAY", false, AlphaPayPropertyEntity.class);
        // Both the processing key header and the hex HMAC-SHA512 of the raw body must match. The
        // HMAC compare ignores case.
        if (!payProperty.getProcessingKey().equals(key) || !HmacUtils.hmacSha512Hex(payProperty.getSecret(), body).equalsIgnoreCase(did)) {
            throw new ServiceException("fail");
        }
        // Any status other than confirmed or pending counts as failed.
        int status = Constants.CALLBACE_FAIL_STATUS;
        if ("confirmed".equals(callbackEntity.getStatus())) {
            status = Constants.CALLBACE_SUCCESS_STATUS;
        } else if ("pending".equals(callbackEntity.getStatus())) {
            status = Constants.CALLBACE_PROCESSING_STATUS;
        }
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity(callbackEntity.getForeign_id(), callbackEntity.getId(), status, callbackEntity);
        // Only a confirmed notice that carries received-currency data overwrites the transform
        // amount, and it uses the amount after fees.
        if (status == Constants.CALLBACE_SUCCESS_STATUS && callbackEntity.getCurrency_received() != null) {
            updateEntity.setTransformAmount(new BigDecimal(callbackEntity.getCurrency_received().getAmount_minus_fee()));
        }
        financeDepositService.updateCallback(updateEntity);
    }

    private JSONObject post(AlphaPayPropertyEntity payProperty, String path, Map<String, String> map) throws Exception {
        String body = JSON.toJSONString(map);
        Map<String, String> headers = new HashMap<>(3);
        headers.put("Content-Type", "application/json");
        headers.put("X-Processing-Key", payProperty.getProcessingKey());
        // The signature is computed over the very string sent as the body, so the two cannot
        // differ.
        headers.put("X-Processing-Signature", HmacUtils.hmacSha512Hex(payProperty.getSecret(), body));
        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl() + path, headers, body);
        log.info(String.format("url:%s,json:%s,body:%s", payProperty.getBaseUrl() + path, body, response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // An empty answer, or one without data, becomes a user-facing PayValidatedException.
        // Inside pay, this rolls back the saved deposit.
        if (result == null || result.get("data") == null) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        return result;
    }
}
