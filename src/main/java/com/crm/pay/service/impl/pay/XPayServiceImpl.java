/*
 * Opens X-PAY USDT purchases for deposits and applies their notices. pay always uses the
 * XPAY_PAY_TYPE channel and saves the deposit. It then asks the price endpoint for USDT against
 * the transform currency and turns the amount into a USDT quantity checked against the gateway's
 * limits. The same params map is then extended to create the buy order. Both requests go through
 * post, which signs them with ECDSA and a millisecond nonce; compose builds the canonical string
 * for those signatures and for the HMAC check in callback.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.dto.xpay.XPayOrderPriceDataDto;
import com.crm.pay.entity.property.XPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.XPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.pay.utils.BitcoinjECDSAUtil;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HAMCSHA256Util;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * X-PAY legal-currency purchase of USDT: the USDT price is read, then a buy order for the
 * deposit's amount is opened and its pay URL handed back. Requests are signed as for
 * XPayCryptocurrencieServiceImpl (ECDSA over "POST|path|nonce|params"); notices carry an
 * HMAC-SHA256 of their sorted, URL-encoded parameters under pubKey.
 */
@Service
public class XPayServiceImpl extends BasePayServiceImpl implements XPayService {
    private static final Logger log = LoggerFactory.getLogger(XPayServiceImpl.class);
    private static final String PAY_TYPE = "XPAY_PAY_TYPE";

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        // The channel comes from the constant, not from the caller's pay type, so every deposit
        // here uses one channel and one property set.
        SysRemittanceChannelTable channel = getPayChannel(PAY_TYPE);
        XPayPropertyEntity property = getPayProperty(channel, XPayPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        String orderNo = table.getSerial() + "_" + table.getLogin();

        Map<String, String> params = new HashMap<>(8);
        // The symbol pairs USDT with the transform currency, e.g. USDT_EUR; the map is later
        // extended for the buy order, so symbol is sent there too.
        params.put("symbol", "USDT_" + table.getTransformCurrency());
        XPayOrderPriceDataDto price = post(property, property.getOrderPriceUrl(), params).toJavaObject(XPayOrderPriceDataDto.class);
        // The quantity is the fiat amount divided by the sell price, cut to two decimals, e.g.
        // 1000 / 7.13 gives 140.25; a zero price throws ArithmeticException.
        BigDecimal quantity = table.getTransformAmount().divide(price.getSell(), 2, RoundingMode.DOWN);
        // The limits are compared with the USDT quantity, not the fiat amount, and both bounds are
        // inclusive.
        if (quantity.compareTo(new BigDecimal(price.getLegalCurrencyMinAmount())) < 0
                || quantity.compareTo(new BigDecimal(price.getLegalCurrencyMaxAmount())) > 0) {
            throw new PayValidatedException(String.format("The amount must be between %s and %s USDT.",
                    price.getLegalCurrencyMinAmount(), price.getLegalCurrencyMaxAmount()));
        }
        params.put("customer_code", orderNo);
        params.put("amount", quantity.toPlainString());
        // legal_amount is rounded half-up while amount was truncated, so the two are formatted
        // differently.
        params.put("legal_amount", String.format("%.2f", table.getTransformAmount()));
        params.put("price", price.getSell().toPlainString());
        params.put("return_url", property.getReturnUrl());
        params.put("callback_url", property.getCallbackUrl());
        String url = post(property, property.getOrderCreateBuyUrl(), params).getString("pay_url");
        // An accepted reply without pay_url is treated as a gateway failure and rolls back the
        // saved deposit.
        if (Strings.isNullOrEmpty(url)) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        log.info(String.format("xpay,payment orderNo:%s,url:%s", orderNo, url));
        table.setFormUrl(url);
        sendDepostiEmail(table);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(Map<String, String> paramsMap) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", paramsMap.get("customer_code"), JSON.toJSONString(paramsMap)));
        XPayPropertyEntity property = getPayProperty(PAY_TYPE, false, XPayPropertyEntity.class);
        // Removing sign from the received map keeps it out of the HMAC input and out of the map
        // later stored with the update.
        String callbackSign = paramsMap.remove("sign");
        // The HMAC key is pubKey, whereas outgoing requests are signed with priECDSA.
        String sign = HAMCSHA256Util.HMACSHA256(compose(paramsMap), property.getPubKey());
        log.info(String.format("order:%s,callback sign:%s,HMACSHA256:%s", paramsMap.get("customer_code"), callbackSign, sign));
        // A null computed sign or a mismatch throws before any update.
        if (sign == null || !sign.equals(callbackSign)) {
            throw new ServiceException("fail");
        }
        String status = paramsMap.get("status");
        int statusInt = "SUCCESS".equals(status) ? Constants.CALLBACE_SUCCESS_STATUS
                : "FAIL".equals(status) ? Constants.CALLBACE_FAIL_STATUS : Constants.CALLBACE_PROCESSING_STATUS;
        // customer_code is the serial_login value sent in pay; order_no is the gateway's own
        // number.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity(paramsMap.get("customer_code"), paramsMap.get("order_no"), statusInt, paramsMap));
    }

    /**
     * Posts the signed params as JSON; the answer is {code, msg, data}, code 0 when accepted.
     */
    private JSONObject post(XPayPropertyEntity property, String path, Map<String, String> params) throws Exception {
        // The nonce is the current time in milliseconds; it is sent as a header and is also part
        // of the signed string, so both use this one value.
        String nonce = String.valueOf(System.currentTimeMillis());
        Map<String, String> headers = new HashMap<>(3);
        headers.put("BIZ-API-KEY", property.getApiKey());
        // The signed string uses the path alone, without the base URL, e.g.
        // POST|/price|123|symbol=USDT_EUR.
        headers.put("BIZ-API-SIGNATURE", BitcoinjECDSAUtil.sign(property.getPriECDSA(), "POST|" + path + "|" + nonce + "|" + compose(params)));
        headers.put("BIZ-API-NONCE", nonce);
        // The body is the JSON of the same params that were composed for the signature.
        Connection.Response response = HttpUtil.post(property.getBaseUrl() + path, headers, JSON.toJSONString(params));
        log.info(String.format("url:%s,params:%s,body:%s", property.getBaseUrl() + path, JSON.toJSONString(params), response.body()));
        JSONObject body = JSON.parseObject(response.body());
        // code must be the number 0 and data must be an object; otherwise the gateway's msg, or a
        // generic message, is thrown.
        if (body == null || !Integer.valueOf(0).equals(body.getInteger("code")) || body.getJSONObject("data") == null) {
            throw new PayValidatedException(body == null || body.getString("msg") == null
                    ? "Payment platform is abnormal, please try again later or contact customer service." : body.getString("msg"));
        }
        return body.getJSONObject("data");
    }

    /**
     * k=v pairs sorted by key, values URL-encoded (space as %20), joined by &.
     */
    private static String compose(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : MapUtil.sortByKey(params, false).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8").replace("+", "%20"));
        }
        return sb.toString();
    }
}
