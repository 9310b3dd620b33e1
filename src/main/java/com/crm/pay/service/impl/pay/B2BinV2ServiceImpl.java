/*
 * Creates deposit orders through an external payment gateway and applies the gateway's deposit
 * callbacks to them. pay() runs a fixed chain: it loads the channel settings, obtains a signed
 * auth token, uses that token to fetch the rate list, picks the pair for the channel and bank
 * currency, derives the rate, saves the order, and then posts a deposit request whose returned
 * address is formatted into the redirect URL. callback() pulls the transfer and currency entries
 * from the included list and checks an HMAC-SHA256 sign over the transfer fields. It then maps the
 * gateway status to an order status and updates the order with the received amount. Both entry
 * points are transactional and roll back on any exception.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.b2bin.v2.B2BinV2PayDataEntity;
import com.crm.pay.entity.b2bin.v2.B2BinV2PayDepositEntity;
import com.crm.pay.entity.b2bin.v2.B2BinV2PayRateEntity;
import com.crm.pay.entity.b2bin.v2.B2BinV2PayRateListDataEntity;
import com.crm.pay.entity.b2bin.v2.B2BinV2PayTokenAttributesEntity;
import com.crm.pay.entity.b2bin.v2.B2BinV2PayTokenDataEntity;
import com.crm.pay.entity.b2bin.v2.B2BinV2PayTokenEntity;
import com.crm.pay.entity.callback.b2b.v2.B2BinV2CallbackDataIncludedEntity;
import com.crm.pay.entity.callback.b2b.v2.B2BinV2CallbackEntity;
import com.crm.pay.entity.property.B2BinV2PayPropertyEntity;
import com.crm.pay.service.B2BinV2Service;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.BCrypt;
import com.crm.rely.backend.util.HAMCSHAUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.ShaUtil;
import com.google.common.base.Strings;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class B2BinV2ServiceImpl extends BasePayServiceImpl implements B2BinV2Service {

    private static final Logger log = LoggerFactory.getLogger(B2BinV2ServiceImpl.class);
    /**
     * Deposit service used for three steps: the channel-bank lookup, saving the order, and the
     * callback update.
     */
    @Autowired
    private FinanceDepositService balanceService;
    @Autowired
    private FinanceRateService financeRateService;

    /**
     * The step order matters. The token must exist before the rate and deposit calls, because both
     * send it as a bearer header. The rate must be set on the entity before save() so the stored
     * order carries it. getCurrency may return null when no pair matches, but getRate then throws,
     * so getUrl only runs with a matched entry and its currency id.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        // 获取银行通道配置
        SysRemittanceChannelTable channel = getPayChannel("B2BINV2PAY");
        // 获取支付行为参数
        B2BinV2PayPropertyEntity payProperty = getPayProperty(channel, B2BinV2PayPropertyEntity.class);
        // 获取币种相关配置
        SysChannelBankTable channelBankTable = balanceService.getChannelBank(balanceSaveEntity, channel);
        // 获取token
        String token = getB2BinPayToken(payProperty);
        // 获取汇率数据
        B2BinV2PayRateListDataEntity rateListData = getB2BinPayRateListData(token, payProperty);
        // 获取币别数据
        B2BinV2PayRateEntity b2BinPayRateEntity = getCurrency(rateListData, payProperty, channel.getCurrency(), channelBankTable);
        // 计算汇率
        BigDecimal rate = getRate(b2BinPayRateEntity, channel, channelBankTable);
        // 为创建订单赋值
        balanceSaveEntity.setCurrency(channel.getCurrency());
        // The currency and rate are set here, before save, so the order is created with them.
        balanceSaveEntity.setRate(rate);
        // 创建订单
        FinanceDepositTable balanceTable = balanceService.save(balanceSaveEntity, channel);
        // 获取三方url
        String url = getUrl(balanceTable, payProperty, token, b2BinPayRateEntity.getCurrencyId(), channelBankTable);
        // 保存三方url
        balanceTable.setFormUrl(url);
        // 返回最终url
        return url;
    }

    /**
     * 处理回调
     *
     * @param callbackEntity
     * @return void
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void callback(B2BinV2CallbackEntity callbackEntity) throws Exception {

        // The tracking id has the form serial_login, as built in getUrl, and identifies the order
        // being updated.
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getData().getAttributes().getTracking_id(), JSON.toJSONString(callbackEntity)));
        B2BinV2CallbackDataIncludedEntity includedTransferEntity = null;
        B2BinV2CallbackDataIncludedEntity includedCurrencyEntity = null;
        // Entries of any other type are ignored. If a type appears twice, the later entry wins.
        for (B2BinV2CallbackDataIncludedEntity includedForEntity : callbackEntity.getIncluded()) {
            if ("transfer".equals(includedForEntity.getType())) {
                includedTransferEntity = includedForEntity;
            }
            if ("currency".equals(includedForEntity.getType())) {
                includedCurrencyEntity = includedForEntity;
            }
        }
        // Both entries are required: the transfer supplies the status and amount for the sign and
        // the update.
        if (includedTransferEntity == null || includedCurrencyEntity == null) {
            throw ServiceException.exception("not_permit");
        }
        // A sign mismatch throws, which rolls back the transaction before any order is changed.
        boolean flag = validate(callbackEntity, includedTransferEntity);
        if (!flag) {
            throw new ServiceException("fail");
        }
        int status;
        // Gateway status 1 becomes order status 0, and 2 becomes 1. Every other value becomes -1,
        // so an unknown status is still written rather than rejected.
        switch (includedTransferEntity.getAttributes().getStatus()) {
            case 1:
                status = 0;
                break;
            case 2:
                status = 1;
                break;
            default:
                status = -1;
                break;
        }
        // 获取订单状态修改对象
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity(callbackEntity.getData().getAttributes().getTracking_id(),
                callbackEntity.getData().getId() + "", status, callbackEntity);
        // 赋值实际收款金额
        BigDecimal amount = new BigDecimal(includedTransferEntity.getAttributes().getAmount());
        balanceCallbackUpdateEntity.setTransformAmount(amount);
        // 更新订单操作
        balanceService.updateCallback(balanceCallbackUpdateEntity);
    }

    /**
     * Builds a JSON:API deposit request tied to the configured wallet and the given currency id,
     * posts it with the bearer token, and fills the configured payUrl template. The template
     * arguments are, in order: the returned address, the success URL, the order amount and the
     * bank English name.
     */
    private String getUrl(FinanceDepositTable balanceTable, B2BinV2PayPropertyEntity payProperty, String token, int currencyId, SysChannelBankTable channelBankTable) throws ServiceException, IOException {

        Map<String, String> header = new HashMap<>(2);
        header.put(payProperty.getAuthorizationHeader(), payProperty.getBearer() + " " + token);
        header.put("Content-Type", "application/vnd.api+json");

        Map<String, Object> dataMap = new HashMap<>(3);
        dataMap.put("type", "deposit");

        Map<String, Object> attributesMap = new HashMap<>(4);
        attributesMap.put("label", balanceTable.getLogin());
        // The callback reads this value back as its tracking id. For example, serial 123 and login
        // 456 give "123_456".
        attributesMap.put("tracking_id", balanceTable.getSerial() + "_" + balanceTable.getLogin());
        attributesMap.put("confirmations_needed", 2);
        attributesMap.put("callback_url", payProperty.getCallbackUrl());

        Map<String, Object> relationshipsMap = new HashMap<>(2);
        Map<String, Object> walletMap = new HashMap<>(2);
        Map<String, Object> walletDataMap = new HashMap<>(2);
        walletDataMap.put("type", "wallet");
        walletDataMap.put("id", payProperty.getWalletId());
        walletMap.put("data", walletDataMap);
        relationshipsMap.put("wallet", walletMap);

        Map<String, Object> currencyMap = new HashMap<>(2);
        Map<String, Object> currencyDataMap = new HashMap<>(2);
        currencyDataMap.put("type", "currency");
        currencyDataMap.put("id", currencyId);
        currencyMap.put("data", currencyDataMap);
        relationshipsMap.put("currency", currencyMap);

        dataMap.put("attributes", attributesMap);
        dataMap.put("relationships", relationshipsMap);

        Map<String, Object> params = new HashMap<>(1);
        params.put("data", dataMap);

        // fastjson serialises the nested maps into {"data":{"type","attributes","relationships"}}.
        String data = JSON.toJSONString(params);
        String payUrl = payProperty.getBaseUrl() + payProperty.getDepositUrl();
        log.info(String.format("b2b v2 get url:%s,data:%s", payUrl, data));

        Connection.Response response = HttpUtil.post(payUrl, header, data);

        String payString = response.body();
        log.info("b2bin v2 pay response body:" + payString);

        // The response is parsed without an error check. A body with no data or attributes fails
        // here with an exception, which rolls back the saved order.
        B2BinV2PayDataEntity b2BinPayUrlDataEntity = JSON.parseObject(payString, B2BinV2PayDataEntity.class);
        B2BinV2PayDepositEntity b2BinPayUrlEntity = b2BinPayUrlDataEntity.getData();

        // stripTrailingZeros with toPlainString removes padding and avoids exponent form. For
        // example, 10.500 becomes "10.5" and 1E+2 becomes "100".
        return String.format(payProperty.getPayUrl(), b2BinPayUrlEntity.getAttributes().getAddress(), payProperty.getSuccessUrl(), balanceTable.getTransformAmount().stripTrailingZeros().toPlainString(), channelBankTable.getEnName());
    }

    /**
     * Logs in with the configured key as login and secret as password. It verifies the response
     * sign over meta time plus the refresh token, and returns the access token only if the sign
     * matches.
     */
    private String getB2BinPayToken(B2BinV2PayPropertyEntity payProperty) throws Exception {

        Map<String, String> header = new HashMap<>(1);
        header.put("Content-Type", "application/vnd.api+json");

        B2BinV2PayTokenDataEntity dataEntity = new B2BinV2PayTokenDataEntity();
        B2BinV2PayTokenEntity tokenEntity = new B2BinV2PayTokenEntity();
        tokenEntity.setType("auth-token");
        B2BinV2PayTokenAttributesEntity attributes = new B2BinV2PayTokenAttributesEntity();
        attributes.setLogin(payProperty.getKey());
        attributes.setPassword(payProperty.getSecret());
        tokenEntity.setAttributes(attributes);
        dataEntity.setData(tokenEntity);
        String data = JSON.toJSONString(dataEntity);

        log.info(String.format("b2b v2 get token url:%s", payProperty.getBaseUrl() + payProperty.getTokenUrl()));

        Connection.Response response = HttpUtil.post(payProperty.getBaseUrl() + payProperty.getTokenUrl(), header, data);

        String tokenString = response.body();
        log.info("b2bin v2 get token response received");

        B2BinV2PayTokenDataEntity entity = JSON.parseObject(tokenString, B2BinV2PayTokenDataEntity.class);

        // A non-empty errors field is turned into the exception message, so gateway login errors
        // surface directly.
        if (!Strings.isNullOrEmpty(entity.getErrors())) {
            throw ServiceException.exception(entity.getErrors());
        }
        String sign = getSign(entity, payProperty);

        // On a mismatch the token is discarded and a generic system_error is thrown.
        if (sign.equals(entity.getMeta().getSign())) {
            return entity.getData().getAttributes().getAccess();
        } else {
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * Fetches the rate list with a GET request that carries the bearer token. The whole body is
     * parsed into the list entity.
     */
    private B2BinV2PayRateListDataEntity getB2BinPayRateListData(String token, B2BinV2PayPropertyEntity payProperty) throws IOException {
        Map<String, String> header = new HashMap<>(2);
        header.put(payProperty.getAuthorizationHeader(), payProperty.getBearer() + " " + token);
        header.put("Content-Type", "application/vnd.api+json");

        log.info(String.format("b2b v2 get rate url:%s", payProperty.getBaseUrl() + payProperty.getRateUrl()));

        Connection.Response response = HttpUtil.get(payProperty.getBaseUrl() + payProperty.getRateUrl(), header);
        String tokenString = response.body();
        log.info("b2bin v2 get rate:" + tokenString);

        String rateString = response.body();
        log.info("获取汇率数据:" + rateString);

        B2BinV2PayRateListDataEntity b2BinV2PayRateListDataEntity = JSON.parseObject(rateString, B2BinV2PayRateListDataEntity.class);
        return b2BinV2PayRateListDataEntity;

    }

    /**
     * Loads the properties by channel code, since no channel object is at hand in a callback. It
     * recomputes the sign and compares it exactly with meta.sign.
     */
    private boolean validate(B2BinV2CallbackEntity callbackEntity, B2BinV2CallbackDataIncludedEntity includedEntity) throws Exception {
        B2BinV2PayPropertyEntity payProperty = getPayProperty("B2BINV2PAY", B2BinV2PayPropertyEntity.class);
        String sign = getSign(callbackEntity, includedEntity, payProperty);
        log.info(String.format("order no:%s" + "callback result sign compare," + "加密方式:sha256_HMAC--callback sign:%s,sign结果:%s",
                callbackEntity.getData().getAttributes().getTracking_id(), callbackEntity.getMeta().getSign(), sign));
        return callbackEntity.getMeta().getSign().equals(sign);
    }

    public static void main(String[] args) {

        System.out.println(new BigDecimal("0.000000000100000").stripTrailingZeros().toPlainString());
        System.out.println(BCrypt.checkpw("YOUR_KEY:YOUR_SECRET:Tue Jun 08 2021 06:53:05 GMT+0000",
                "YOUR_BCRYPT_HASH"));
    }

    /**
     * A null entry means getCurrency found no matching pair, and that case is rejected here.
     */
    private BigDecimal getRate(B2BinV2PayRateEntity b2BinPayRateEntity, SysRemittanceChannelTable channel, SysChannelBankTable channelBankTable) throws IOException, ServiceException {


        if (b2BinPayRateEntity == null) {
            log.error("b2b v2 get rate error");
            throw ServiceException.exception("system_error");
        }

        BigDecimal rate;
        // 通道与银行币种为美元和泰达币组合时使用系统汇率,否则使用三方币别参考汇率
        if (("USD".equals(channel.getCurrency()) && "USDT".equals(channelBankTable.getCurrency()))
                || ("USDT".equals(channel.getCurrency()) && "USD".equals(channelBankTable.getCurrency()))) {
            // When the currencies pair USD with USDT in either direction, the system rate is used
            // instead of the gateway bid. For example, channel USD with bank USDT uses the system
            // rate, while channel USD with bank BTC uses the bid.
            rate = financeRateService.getRate("USD", "USDT", 0);
            log.info("Get system exchange rate");
        } else {
            // The bid is parsed as a BigDecimal, and a non-numeric value throws.
            rate = new BigDecimal(b2BinPayRateEntity.getAttributes().getBid());
        }
        return rate;
    }

    /**
     * Returns the first rate entry whose left side equals the channel currency and whose right
     * side equals the bank currency. The currency id is taken from the configured currencys list
     * by the bank code.
     */
    private B2BinV2PayRateEntity getCurrency(B2BinV2PayRateListDataEntity b2BinPayRateListEntity, B2BinV2PayPropertyEntity payProperty, String currency, SysChannelBankTable channelBankTable) throws IOException, ServiceException {
        B2BinV2PayRateEntity result = null;
        for (B2BinV2PayRateEntity b2BinPayRateEntity : b2BinPayRateListEntity.getData()) {
            if (currency.equals(b2BinPayRateEntity.getAttributes().getLeft()) && channelBankTable.getCurrency().equals(b2BinPayRateEntity.getAttributes().getRight())) {
                result = b2BinPayRateEntity;
                break;
            }
        }

        // An AtomicInteger holds the id because the lambda can only capture effectively final
        // variables. It starts at 0.
        AtomicInteger walletId = new AtomicInteger();

        if (payProperty.getCurrencys() != null) {
            // forEach does not stop early, so if several entries share the bank code, the last one
            // wins.
            payProperty.getCurrencys().forEach(v -> {
                if (v.getCurrency().equals(channelBankTable.getCode())) {
                    walletId.set(v.getCurrencyId());
                }
            });
        }

        // No match leaves 0, so a missing or non-positive id stops the payment.
        if (walletId.get() <= 0) {
            log.error("b2b v2 currencyId is null");
            throw ServiceException.exception("system_error");
        }

        // The id is set on the entry because pay() passes it to getUrl as the deposit's currency
        // relationship id.
        if (result != null) {
            result.setCurrencyId(walletId.get());
        }
        log.info("使用汇率数据:" + JSON.toJSONString(result));
        return result;
    }


    /**
     * The HMAC key is the SHA-256 digest of key+secret. The message is built from transfer status,
     * transfer amount, tracking id and meta time in that order, so any change to the order breaks
     * matching.
     */
    private String getSign(B2BinV2CallbackEntity entity, B2BinV2CallbackDataIncludedEntity includedEntity, B2BinV2PayPropertyEntity payProperty) throws Exception {
        // 拼接加密字符串
        String secret = payProperty.getKey() + payProperty.getSecret();
        String message = includedEntity.getAttributes().getStatus() + includedEntity.getAttributes().getAmount() + entity.getData().getAttributes().getTracking_id() + entity.getMeta().getTime();
        return HAMCSHAUtil.sha256HMAC(message, ShaUtil.SHAByte("SHA-256", secret));
    }

    /**
     * Uses the same key derivation as the callback sign, but the message is meta time followed by
     * the refresh token.
     */
    private String getSign(B2BinV2PayTokenDataEntity entity, B2BinV2PayPropertyEntity payProperty) throws Exception {
        // 拼接加密字符串
        String secret = payProperty.getKey() + payProperty.getSecret();
        String message = entity.getMeta().getTime() + entity.getData().getAttributes().getRefresh();
        return HAMCSHAUtil.sha256HMAC(message, ShaUtil.SHAByte("SHA-256", secret));
    }
}
