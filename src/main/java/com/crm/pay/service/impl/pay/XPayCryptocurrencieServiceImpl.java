/*
 * Handles crypto deposits through the XPay gateway in two flows. pay saves a deposit record, asks
 * the gateway for a TRC_USDT receiving address with an ECDSA-signed request, and returns a payment
 * URL built from that address. callback checks an HMAC-SHA256 signature over the gateway's
 * notification fields, then converts the reported value and records it against the deposit. Both
 * flows read the XPAY_PAY_CRYPTOCURRENCIE_TYPE channel properties and build their signing strings
 * with composeParams, so a change to its encoding alters outgoing and incoming signatures alike.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.dto.xpay.XPayCryptocurrenciePaymentDataDto;
import com.crm.pay.entity.property.XPayCryptocurrenciePropertyEntity;
import com.crm.pay.service.CustomInfoService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.XPayCryptocurrencieService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.pay.utils.BitcoinjECDSAUtil;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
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
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class XPayCryptocurrencieServiceImpl extends BasePayServiceImpl implements XPayCryptocurrencieService {

    private static final Logger log = LoggerFactory.getLogger(XPayCryptocurrencieServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;
    @Autowired
    private CustomInfoService customInfoService;

    /**
     * The deposit row is saved before the gateway call, and rollbackFor = Exception means any
     * failure in payment, such as a non-zero response code or an empty address, rolls that save
     * back inside this transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel("XPAY_PAY_CRYPTOCURRENCIE_TYPE");
        XPayCryptocurrenciePropertyEntity payProperty = getPayProperty(channel, XPayCryptocurrenciePropertyEntity.class);
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);
        String url = payment(payProperty, balanceTable);
        balanceTable.setFormUrl(url);
        sendDepostiEmail(balanceTable);
        return url;
    }

    /**
     * Rejects the notification with ServiceException("fail") when the signature does not match;
     * otherwise it builds an update entity keyed by customer_code and passes it on.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(Map<String, String> callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.get("customer_code"), JSON.toJSONString(callbackEntity)));
        if (!validate(callbackEntity)) {
            throw new ServiceException("fail");
        }
        // validate has already removed "sign" and "side" from the map, so the map stored with this
        // entity no longer holds them.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("0",
                callbackEntity.get("customer_code"), callbackEntity.get("transaction_id"), callbackEntity.get("fund_status"),
                callbackEntity);

        // The raw value is divided by 1,000,000 and kept to 5 decimals, rounding down: "2500000"
        // gives 2.50000, and "1234567" gives 1.23456 rather than 1.23457.
        balanceCallbackUpdateEntity.setTransformAmount(new BigDecimal(callbackEntity.get("value")).divide(new BigDecimal(1000000), 5, RoundingMode.DOWN));
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
    }

    /**
     * 支付数据
     *
     * @param propertyEntity    属性实体
     * @param financeDepositTable 建立余额表
     * @return {@link String }
     * @throws Exception 异常
     */
    private String payment(XPayCryptocurrenciePropertyEntity propertyEntity, FinanceDepositTable financeDepositTable) throws Exception {
        // The millisecond timestamp is both part of the signed string and the BIZ-API-NONCE
        // header, so the two must carry the same value.
        String nonce = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<>(10);

        params.put("symbol", "TRC_USDT");
        // customer_code is serial + "_" + login, and the callback reads the same field back to
        // find the deposit.
        params.put("customer_code", financeDepositTable.getSerial() + "_" + financeDepositTable.getLogin());
        // The signed path is getAddressCreate alone, without the base URL, while the request goes
        // to base URL plus that path.
        String sign = getSign(propertyEntity, params, propertyEntity.getAddressCreate(), nonce);
        // 请求头
        Map<String, String> headers = new HashMap<>(3);
        headers.put("BIZ-API-KEY", propertyEntity.getApiKey());
        headers.put("BIZ-API-SIGNATURE", sign);
        headers.put("BIZ-API-NONCE", nonce);
        String paymentUrl = propertyEntity.getBaseUrl() + propertyEntity.getAddressCreate();
        log.info(String.format("order:%s, payment send rul:%s,params:%s,nonce:%s",
                params.get("customer_code"), paymentUrl, JSON.toJSONString(params), nonce));

        String data = JSON.toJSONString(params);
        Connection.Response response = HttpUtil.post(paymentUrl, headers, data);
        log.info(String.format("order:%s,payment response body is:%s", params.get("customer_code"), response.body()));
        JSONObject jsonObject = JSON.parseObject(response.body());
        // Any code other than 0 aborts with the gateway's msg, which rolls back the saved deposit
        // through pay's transaction.
        if (!jsonObject.getInteger("code").equals(0)) {
            throw new PayValidatedException(jsonObject.getString("msg"));
        }
        XPayCryptocurrenciePaymentDataDto xPayPaymentDataDto = JSON.parseObject(jsonObject.getString("data"), XPayCryptocurrenciePaymentDataDto.class);
        if (Strings.isNullOrEmpty(xPayPaymentDataDto.getAddress())) {
            log.error("payment xPayPaymentDataDto.getAddress() is null");
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // getPayUrl is a format string filled with, in order: currency, "TRC20", the amount with
        // two decimals (100.5 becomes "100.50") and the returned address.
        String url = String.format(propertyEntity.getPayUrl(), financeDepositTable.getCurrency(),
                "TRC20", String.format("%.2f", financeDepositTable.getTransformAmount().doubleValue()), xPayPaymentDataDto.getAddress());
        log.info(String.format("xpayCryptocurrencie,payment orderNo:%s,url:%s", financeDepositTable.getSerial() + "_" + financeDepositTable.getLogin(), url));
        return url;
    }

    /**
     * 验证回调签名
     *
     * @param callbackEntity 回调实体
     * @return boolean
     */
    private boolean validate(Map<String, String> callbackEntity) throws Exception {
        XPayCryptocurrenciePropertyEntity payProperty = getPayProperty("XPAY_PAY_CRYPTOCURRENCIE_TYPE", false, XPayCryptocurrenciePropertyEntity.class);
        //验证数据完整性
        String callbackSign = callbackEntity.get("sign");
        // These removals change the caller's map, and "sign" must be gone before composeParams
        // runs, or it would be part of the string it is checked against.
        callbackEntity.remove("sign");
        callbackEntity.remove("side");
        //生成签名, 在本地生成的签名
        //字典升序排序
        //拼接格式生成签名
        String signString = composeParams(callbackEntity).replace("+", "%20");
        //HMACSHA256
        String sign = HAMCSHA256Util.HMACSHA256(signString, payProperty.getPubKey());
        log.info(String.format("order:%s,signString:%s,HMACSHA256:%s", callbackEntity.get("customer_code"), signString, sign));
        // A missing signature on either side yields false; MessageDigest.isEqual compares the two
        // UTF-8 byte arrays in full before answering.
        return sign != null && callbackSign != null
                && MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8), callbackSign.getBytes(StandardCharsets.UTF_8));
    }


    /**
     * 生成签名
     *
     * @param propertyEntity 属性实体
     * @param params         参数
     * @param url            URL
     * @param nonce          NONCE
     * @return {@link String}
     * @throws Exception 异常
     */
    private String getSign(XPayCryptocurrenciePropertyEntity propertyEntity, Map<String, String> params, String url, String nonce) throws Exception {
        //字典升序排序
        // 拼接格式生成签名
        String signString = composeParams(params);
        // Example: params {symbol=TRC_USDT, customer_code=S_L} with nonce 1700 give
        // "POST|<path>|1700|customer_code=S_L&symbol=TRC_USDT", signed with the private ECDSA key.
        signString = "POST" + "|" + url + "|" + nonce + "|" + signString;
        String sign = BitcoinjECDSAUtil.sign(propertyEntity.getPriECDSA(), signString);
        log.info(String.format("signString:%s,signECDSA:%s", signString, sign));
        return sign;
    }

    /**
     * 字典升序排序
     *
     * @param params 票据实体
     * @return {@link String}
     */
    private static String composeParams(Map<String, String> params) {
        StringBuffer sb = new StringBuffer();
        // Pairs are appended in the key order MapUtil.sortByKey returns, and each value is
        // URL-encoded, which turns spaces into "+" and a literal "+" into "%2B". For {b="x y",
        // a="1"} sorted ascending this yields "a=1&b=x+y", and validate's later "+" to "%20"
        // replace makes it "a=1&b=x%20y".
        MapUtil.sortByKey(params, false).forEach((s, o) -> {
            try {
                // Only kyc_name has its spaces turned into %20 here. getSign does not do this for
                // other keys, while validate does it for the whole string afterwards.
                if ("kyc_name".equals(s)) {
                    sb.append(s).append("=").append(URLEncoder.encode(String.valueOf(o), "UTF-8").replace("+", "%20")).append("&");
                } else {
                    sb.append(s).append("=").append(URLEncoder.encode(String.valueOf(o), "UTF-8")).append("&");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
        // Drops the trailing "&"; an empty map returns "".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Prints the HMAC-SHA256 of a fixed callback-style string under the given key, in the same way
     * validate derives the value it compares against.
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        String signString = "block_timestamp=1743579288000&callback_status=0&contract_addr=TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t&created_time=2025-04-02%2007%3A35%3A55&customer_code=PD1743571964_5566000&decimals=6&from=TMZjRQV1FcR9oyExa6CbqJPgzC8TnxM6rM&fund_status=0&is_deposit=1&is_rollup=0&name=USDT&symbol=USDT&time=2025-04-02%2007%3A34%3A48&to=TVXeGTmxFB49q2f1XmY4PK6JtLi8QGGZWW&token_info=1&transaction_id=dfd9372261be3e2799bbba771c1a6f586a91480317515bce8d421abd5a56eca5&type=TriggerSmartContract&value=17100000.00000000";
        String puk = "YOUR_PUB_KEY";
        System.out.println(HAMCSHA256Util.HMACSHA256(signString, puk));
    }
}
