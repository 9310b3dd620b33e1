/*
 * Creates b2binPay deposit bills and applies the gateway's signed callbacks to deposit records.
 * pay picks the currency entry for the deposit's bank code, logs in for a token, fetches the
 * deposit rate list, chooses either the system USD to USDT rate or the gateway rate, saves the
 * deposit record and then posts a bill whose tracking id links the callback to that record. For
 * the USDT(ETH) bank code an ETH bill is posted first, and its tracking id, callback url and
 * address are reused in the second bill. callback checks the BCrypt signature, maps the status,
 * converts the paid amount and passes the update to the deposit service.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.b2bin.B2BinPayCurrencyPropertyEntity;
import com.crm.pay.entity.b2bin.B2BinPayRateEntity;
import com.crm.pay.entity.b2bin.B2BinPayRateListDataEntity;
import com.crm.pay.entity.b2bin.B2BinPayTokenEntity;
import com.crm.pay.entity.b2bin.B2BinPayTransactionEntity;
import com.crm.pay.entity.b2bin.B2BinPayUrlDataEntity;
import com.crm.pay.entity.b2bin.B2BinPayUrlEntity;
import com.crm.pay.entity.callback.B2BinCallbackEntity;
import com.crm.pay.entity.property.B2BinPayPropertyEntity;
import com.crm.pay.service.B2BinService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.BCrypt;
import com.crm.rely.backend.util.Base64Util;
import com.crm.rely.backend.util.HttpUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * b2binPay 支付
 */
@Service
public class B2BinServiceImpl extends BasePayServiceImpl implements B2BinService {
    private static final Logger log = LoggerFactory.getLogger(B2BinServiceImpl.class);

    /**
     * Saves the new deposit record in pay and applies status and amount updates in callback.
     */
    @Autowired
    private FinanceDepositService balanceService;
    /**
     * Supplies the system USD to USDT rate, used in pay when the channel is in USD and the bill is
     * in USDT, and again in callback when the transfer currency is USDT.
     */
    @Autowired
    private FinanceRateService financeRateService;

    /**
     * 发起支付，生成支付链接
     * @param balanceSaveEntity              入款数据
     * @return 返回url
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        /* 获取支付参数 */
        SysRemittanceChannelTable channel = this.getPayChannel("B2BINPAY");
        // payProperty is changed in place below, so its wallet, base url and currency reflect the
        // selected bank code from here on.
        B2BinPayPropertyEntity payProperty = this.getPayProperty(channel, B2BinPayPropertyEntity.class);
        // Takes the first currency entry whose bank code equals the deposit's; if none matches,
        // the channel-level wallet, base url and currency stay in place and every later call uses
        // them.
        for (B2BinPayCurrencyPropertyEntity propertyEntity : payProperty.getCurrencys()) {
            if (balanceSaveEntity.getBankCode().equals(propertyEntity.getBankCode())) {
                payProperty.setWallet(propertyEntity.getWallet());
                payProperty.setBaseUrl(propertyEntity.getBaseUrl());
                payProperty.setCurrency(propertyEntity.getCurrency());
                break;
            }
        }

        // The token and rate list are requested from the base url chosen above, so the currency
        // selection must run before these calls.
        B2BinPayTokenEntity b2BinPayTokenEntity = this.getB2BinPayToken(payProperty);
        B2BinPayRateListDataEntity b2BinPayRateListDataEntity = this.getB2BinPayRateListData(b2BinPayTokenEntity, payProperty);
        BigDecimal rate = null;
        // getRate returns null when no rate in the list targets the chosen currency, and the
        // payment then ends with system_error before any record is saved.
        B2BinPayRateEntity b2BinPayRateEntity = this.getRate(b2BinPayRateListDataEntity, payProperty);
        if (b2BinPayRateEntity == null) {
            log.error("Get rate error");
            throw ServiceException.exception("system_error");
        }
        /* 本系统为USD且支付币种为USDT时，使用系统汇率 */
        if ("USD".equals(channel.getCurrency()) && "USDT".equals(payProperty.getCurrency())) {
            rate = financeRateService.getRate("USD", "USDT", 0);
            log.info("Get system exchange rate");
        } else {
            // The gateway rate is a scaled integer: rate 123456 with pow 4 becomes 12.3456, kept
            // to 10 decimals and truncated toward zero.
            rate = new BigDecimal(b2BinPayRateEntity.getRate()).divide(new BigDecimal(10).pow(b2BinPayRateEntity.getPow()), 10, RoundingMode.DOWN);
        }
        // The record is saved in the channel's currency at the chosen decimal rate; getUrl later
        // scales this same rate back up.
        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setRate(rate);

        /* 保存入款记录 */
        FinanceDepositTable balanceTable = balanceService.save(balanceSaveEntity, channel);

        // Stays null for every bank code except USDT(ETH); getUrl reads null as "build the bill
        // from payProperty alone".
        B2BinPayUrlDataEntity b2BinPayUrlDataEntity = null;
        if ("USDT(ETH)".equals(balanceSaveEntity.getBankCode())) {
            /* 如果是eth，则先用eth的支付参数获取收款地址 */
            B2BinPayPropertyEntity b2BinPayUrlDataProperty = new B2BinPayPropertyEntity();
            // getB2BinPayUrlData overwrites wallet, base url and currency with the ETH entry, so
            // it works on a copy and payProperty keeps the USDT values that getUrl needs.
            BeanUtils.copyProperties(payProperty, b2BinPayUrlDataProperty);
            b2BinPayUrlDataEntity = getB2BinPayUrlData(balanceTable, b2BinPayUrlDataProperty, b2BinPayTokenEntity, b2BinPayRateListDataEntity);
        }
        /* 获取并保存url */
        String url = getUrl(balanceTable, payProperty, b2BinPayTokenEntity, b2BinPayRateEntity, rate, channel.getExpire(), b2BinPayUrlDataEntity);
        // Stores the bill url on the record returned by save and returns the same url to the
        // caller.
        balanceTable.setFormUrl(url);
        return url;
    }

    /**
     * 回调方法
     * @param callbackEntity           返回的数据
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void callback(B2BinCallbackEntity callbackEntity) throws Exception  {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getTracking_id(), JSON.toJSONString(callbackEntity)));
        // The signature is checked before anything in the payload is used, so a callback that
        // fails the check throws fail and no deposit is touched; rollbackFor Exception also undoes
        // partial work on any later throw.
        boolean flag = this.validate(callbackEntity);
        if (!flag) {
            throw new ServiceException("fail") ;
        }
        int status = 0;
        // Gateway status "1" maps to 0 and "2" maps to 1; any other value maps to -1.
        switch (callbackEntity.getStatus()) {
            case "1" : status = 0;break;
            case "2" : status = 1;break;
            default:
                status=-1;
        }
        // The tracking id is the serial_login value, or the ETH bill's tracking id, that getUrl
        // sent; the gateway id is stored as text.
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = this.getFinanceDepositCallbackUpdateEntity(callbackEntity.getTracking_id(), callbackEntity.getId() + "", status, callbackEntity);
        // A missing or empty transaction list throws system_error, so no update is written.
        if (callbackEntity.getTransactions() == null || callbackEntity.getTransactions().size() < 1) {
            throw new ServiceException("system_error") ;
        }
        // Only the first transaction is read; its amount and transfer rate decide the credited
        // amount.
        B2BinPayTransactionEntity b2BinPayTransactionEntity = callbackEntity.getTransactions().get(0);
        BigDecimal autulAmount = new BigDecimal(b2BinPayTransactionEntity.getAmount());
        BigDecimal transferRate = new BigDecimal(b2BinPayTransactionEntity.getTransfer_rate());
        // Amount and transfer rate arrive as scaled integers with their own powers of ten;
        // dividing by a power of ten always gives a terminating decimal, so the divisions below
        // need no scale or rounding mode.
        BigDecimal autulAmountPow = new BigDecimal(10).pow(new Integer(b2BinPayTransactionEntity.getPow()));
        BigDecimal transferRatePow = new BigDecimal(10).pow(new Integer(b2BinPayTransactionEntity.getTransfer_rate_pow()));
        autulAmount = autulAmount.divide(autulAmountPow);
        transferRate = transferRate.divide(transferRatePow);
        // Example: amount 150000000 with pow 8 is 1.5, transfer rate 2000000 with pow 4 is 200, so
        // the product is 300, floored to 300.00 on the next line.
        BigDecimal aount = autulAmount.multiply(transferRate);
        /* 保留两位小数 */
        aount = aount.setScale(2, BigDecimal.ROUND_FLOOR);
        // For a USDT transfer the value is divided by the system USD to USDT rate to 10 decimals,
        // HALF_DOWN, giving the amount in USD.
        if ("USDT".equals(b2BinPayTransactionEntity.getTransfer_currency().getAlpha())) {
            BigDecimal rate = financeRateService.getRate("USD", "USDT", 0);
            aount =aount.divide(rate ,10, RoundingMode.HALF_DOWN);
        }
        balanceCallbackUpdateEntity.setAmount(aount);
        // The deposit service applies the mapped status and converted amount to the record found
        // by tracking id.
        balanceService.updateCallback(balanceCallbackUpdateEntity);
    }

    /**
     * * 获取支付链接
     * @param balanceTable              入款记录
     * @param payProperty               支付参数
     * @param b2BinPayTokenEntity       token
     * @param b2BinPayRateEntity        汇率
     * @param rate                      自定义汇率
     * @param expire                    过期时间
     * @param ethB2BinPayUrlDataEntity	如果是eth充币，则需要使用terc的支付参数获取eth的收款地址
     * @return            返回支付url
     * @throws ServiceException         自定义异常
     * @throws IOException              IO异常
     */
    private String getUrl(FinanceDepositTable balanceTable, B2BinPayPropertyEntity payProperty, B2BinPayTokenEntity b2BinPayTokenEntity, B2BinPayRateEntity b2BinPayRateEntity, BigDecimal rate, Integer expire, B2BinPayUrlDataEntity ethB2BinPayUrlDataEntity) throws ServiceException, IOException {
        Map<String, String> header = new HashMap<>(2);
        header.put("Content-Type", "application/x-www-form-urlencoded");
        // The bill is posted with the token from getB2BinPayToken, using its token type and access
        // token.
        header.put("Authorization", b2BinPayTokenEntity.getToken_type() + " " + b2BinPayTokenEntity.getAccess_token());
        // pay passes the decimal rate, so it is multiplied by 10^pow back into the gateway's
        // integer form: 12.3456 with pow 4 becomes 123456, and a deposit of 100 gives an amount of
        // 12345600 sent with pow 4. A null rate uses the raw gateway integer directly.
        if (rate == null) {
            rate = new BigDecimal(b2BinPayRateEntity.getRate());
        } else {
            rate = rate.multiply(new BigDecimal(10).pow(b2BinPayRateEntity.getPow()));
        }

        BigDecimal amount = balanceTable.getAmount().multiply(rate);
        Map<String, String> params = new HashMap<>(20);
        params.put("wallet", payProperty.getWallet());
        params.put("amount", amount.toString() + "");
        params.put("lifetime", "0");
        params.put("pow", b2BinPayRateEntity.getPow() + "");
        // An ETH bill with no data or with a status other than 1 stops the payment with
        // system_error before the second bill is posted.
        if (ethB2BinPayUrlDataEntity != null && (ethB2BinPayUrlDataEntity.getData() == null || ethB2BinPayUrlDataEntity.getData().getStatus() != 1)) {
            throw ServiceException.exception("system_error");
        }
        /* 如果是eth支付，则在terc的支付返回参数上修改 */
        if (ethB2BinPayUrlDataEntity != null) {
            // For ETH, tracking id, callback url and address all come from the first bill's
            // response, so both bills share the values the gateway returned there.
            params.put("tracking_id", ethB2BinPayUrlDataEntity.getData().getTracking_id());
        } else {
            /* 此id是回调需要的id */
            params.put("tracking_id", balanceTable.getSerial() + "_" + balanceTable.getLogin());
        }
        /* 如果是eth支付，则在terc的支付返回参数上修改 */
        if (ethB2BinPayUrlDataEntity != null) {
            params.put("callback_url", ethB2BinPayUrlDataEntity.getData().getCallback_url());
        } else {
            params.put("callback_url", payProperty.getReceiveUrl());
        }
        // Success and error urls always come from payProperty, for ETH as well.
        params.put("success_url", payProperty.getSuccessUrl());
        params.put("error_url", payProperty.getErrorUrl());
        /* 如果是eth支付，则在terc的支付返回参数上修改 */
        if (ethB2BinPayUrlDataEntity != null) {
            params.put("address", ethB2BinPayUrlDataEntity.getData().getAddress());
        } else {
            params.put("address", payProperty.getReceiveUrl());
        }

        log.info(String.format("b2binPay发送地址%s/api/v1/pay/bills,请求数据:%s", payProperty.getBaseUrl(), JSON.toJSONString(params)));

        // POSTs the form-encoded params to /api/v1/pay/bills on the selected base url.
        Connection.Response response = HttpUtil.post(header, payProperty.getBaseUrl() + "/api/v1/pay/bills", params);
        String payString = response.body();
        log.info("b2binPay接收发送地址返回数据:" + payString);
        /* 返回json格式化 */
        B2BinPayUrlDataEntity b2BinPayUrlDataEntity = JSON.parseObject(payString, B2BinPayUrlDataEntity.class);
        /* 获取支付链接 */
        B2BinPayUrlEntity b2BinPayUrlEntity = b2BinPayUrlDataEntity.getData();
        // A status other than 1 throws with the gateway's message; the url is returned only for a
        // successful bill.
        if (b2BinPayUrlEntity.getStatus() != 1) {
            throw new ServiceException(b2BinPayUrlEntity.getMessage()) ;
        }
        return b2BinPayUrlEntity.getUrl();
    }

    /**
     * * 获取eth支付数据
     * @param balanceTable                      入款记录
     * @param payProperty                       支付参数
     * @param b2BinPayTokenEntity               token
     * @param b2BinPayRateListDataEntity   		汇率列表
     * @return                                  返回获取到的收款地址
     * @throws IOException                      IO异常
     */
    private B2BinPayUrlDataEntity getB2BinPayUrlData(FinanceDepositTable balanceTable, B2BinPayPropertyEntity payProperty, B2BinPayTokenEntity b2BinPayTokenEntity, B2BinPayRateListDataEntity b2BinPayRateListDataEntity) throws IOException {
        // Changes the passed property in place to the ETH entry's wallet, base url and currency;
        // pay hands in a copy for this reason.
        for (B2BinPayCurrencyPropertyEntity propertyEntity : payProperty.getCurrencys()) {
            if ("ETH".equals(propertyEntity.getBankCode())) {
                payProperty.setWallet(propertyEntity.getWallet());
                payProperty.setBaseUrl(propertyEntity.getBaseUrl());
                payProperty.setCurrency(propertyEntity.getCurrency());
                break;
            }
        }
        // Looks up the ETH rate in the list already fetched with the USDT entry's token.
        B2BinPayRateEntity b2BinPayRateEntity = this.getRate(b2BinPayRateListDataEntity, payProperty);
        /* eth汇率 */
        BigDecimal rate = new BigDecimal(b2BinPayRateEntity.getRate()).divide(new BigDecimal(10).pow(b2BinPayRateEntity.getPow()), 10, RoundingMode.DOWN);

        Map<String, String> header = new HashMap<>(2);
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("Authorization", b2BinPayTokenEntity.getToken_type() + " " + b2BinPayTokenEntity.getAccess_token());

        // Multiplying by 10^pow turns the decimal rate back into the gateway's scaled integer, as
        // in getUrl.
        if (rate == null) {
            rate = new BigDecimal(b2BinPayRateEntity.getRate());
        } else {
            rate = rate.multiply(new BigDecimal(10).pow(b2BinPayRateEntity.getPow()));
        }

        BigDecimal amount = balanceTable.getAmount().multiply(rate);
        Map<String, String> params = new HashMap<>(20);
        params.put("wallet", payProperty.getWallet());
        params.put("amount", amount.toString() + "");
        params.put("lifetime", "0");
        // The amount string and pow together tell the gateway the scaled value, the same scheme
        // getUrl uses.
        params.put("pow", b2BinPayRateEntity.getPow() + "");
        /* 此id是回调需要的id */
        params.put("tracking_id", balanceTable.getSerial() + "_" + balanceTable.getLogin());

        params.put("callback_url", payProperty.getReceiveUrl());
        params.put("success_url", payProperty.getSuccessUrl());
        params.put("error_url", payProperty.getErrorUrl());
        params.put("address", payProperty.getReceiveUrl());

        log.info(String.format("b2binPay发送地址%s/api/v1/pay/bills,请求数据:%s", payProperty.getBaseUrl(), JSON.toJSONString(params)));

        Connection.Response response = HttpUtil.post(header, payProperty.getBaseUrl() + "/api/v1/pay/bills", params);
        String payString = response.body();
        log.info("b2binPay接收发送地址返回数据:" + payString);
        /* 返回json格式化 */
        B2BinPayUrlDataEntity b2BinPayUrlDataEntity = JSON.parseObject(payString, B2BinPayUrlDataEntity.class);
        // Returned without a status check; getUrl validates data and status before using any
        // field.
        return b2BinPayUrlDataEntity;
    }

    /**
     * * 获取参数token
     * @param payProperty                                          支付参数
     * @return                                                     token
     * @throws  IOException                                        IO异常
     */
    private B2BinPayTokenEntity getB2BinPayToken(B2BinPayPropertyEntity payProperty) throws IOException, ServiceException {
        Map<String, String> header = new HashMap<>(1);
        // The login header is the configured token head followed by Base64 of key:secret.
        header.put("Authorization", payProperty.getTokenHead() + " " + Base64Util.toBase64String(payProperty.getKey() + ":" + payProperty.getSecret()));
        // Uses the base url chosen in pay, so the login goes to the selected currency's host.
        Connection.Response response = HttpUtil.get(payProperty.getBaseUrl() + "/api/login", header);
        String tokenString = response.body();
        log.info("b2binPay获取token:" + tokenString);
        /* 返回json格式化 */
        B2BinPayTokenEntity b2BinPayTokenEntity = JSON.parseObject(tokenString, B2BinPayTokenEntity.class);
        // A non-null code marks an error response, and its error text becomes the exception
        // message.
        if (b2BinPayTokenEntity.getCode() != null) {
            /* 错误响应实体 */
            throw new ServiceException(b2BinPayTokenEntity.getError()) ;
        }
        return b2BinPayTokenEntity;
    }

    /**
     * 获取汇率列表
     * @param b2BinPayTokenEntity                           token
     * @param payProperty                                   支付参数
     * @return                                              汇率数据列表
     * @throws IOException                                  IO异常
     */
    private B2BinPayRateListDataEntity getB2BinPayRateListData(B2BinPayTokenEntity b2BinPayTokenEntity, B2BinPayPropertyEntity payProperty) throws IOException {
        Map<String, String> header = new HashMap<>(1);
        // Authorizes with the token type and access token issued by getB2BinPayToken.
        header.put("Authorization", b2BinPayTokenEntity.getToken_type() + " " + b2BinPayTokenEntity.getAccess_token());
        Connection.Response response = HttpUtil.get(payProperty.getBaseUrl() + "/api/v1/rates/deposit/", header);
        String rateString = response.body();
        log.info("获取汇率数据:" + rateString);
        // Parsed without a status check; getRate walks its data list to find the matching
        // currency.
        B2BinPayRateListDataEntity b2BinPayRateListEntity = JSON.parseObject(rateString, B2BinPayRateListDataEntity.class);
        return b2BinPayRateListEntity;
    }

    /**
     * * 验证sign
     * @param callbackEntity               返回的数据
     * @return                             验证的结果
     */
    private boolean validate(B2BinCallbackEntity callbackEntity) throws Exception {
        // Loads the key and secret of the B2BINPAY channel, the same values getB2BinPayToken uses
        // to log in.
        B2BinPayPropertyEntity payProperty = this.getPayProperty("B2BINPAY", false, B2BinPayPropertyEntity.class);
        String sign = this.getPlaintext(payProperty, callbackEntity);
        log.info(String.format("order no:%scallback result sign compare,加密方式:BCrypt--callback sign:%s", callbackEntity.getId(), callbackEntity.getSign()));
        // BCrypt.checkpw hashes the plaintext with the salt held in the callback's hash and
        // compares the result, so no secret ever travels in the callback.
        return BCrypt.checkpw(sign, callbackEntity.getSign().getHash());
    }

    public static void main(String[] args) {
        System.out.println(BCrypt.checkpw("YOUR_KEY:YOUR_SECRET:Tue Jun 08 2021 06:53:05 GMT+0000", "YOUR_BCRYPT_HASH"));
    }

    /**
     * 获取明文
     * @param b2BinPayPropertyEntity                          参数
     * @param safeCallbackEntity                              返回的数据
     * @return                                                明文
     */
    private String getPlaintext(B2BinPayPropertyEntity b2BinPayPropertyEntity, B2BinCallbackEntity safeCallbackEntity) {
        // The plaintext is key:secret:time, with time taken from the callback's own sign object.
        String signString = b2BinPayPropertyEntity.getKey() + ":" + b2BinPayPropertyEntity.getSecret() + ":" + safeCallbackEntity.getSign().getTime();
        return signString;
    }

    /**
     * * 获取汇率datamodel
     * @param b2BinPayRateListEntity                                            汇率列表
     * @param payProperty                                                       支付参数
     * @return                                                                  汇率model
     * @throws IOException                                                      IO异常
     */
    private B2BinPayRateEntity getRate(B2BinPayRateListDataEntity b2BinPayRateListEntity, B2BinPayPropertyEntity payProperty) throws IOException {
        B2BinPayRateEntity result = null;
        // Returns the first rate whose target currency alpha equals payProperty's currency, or
        // null when none matches.
        for (B2BinPayRateEntity b2BinPayRateEntity : b2BinPayRateListEntity.getData()) {
            /* 取与支付币种一致的汇率 */
            if (payProperty.getCurrency().equals(b2BinPayRateEntity.getTo().getAlpha())) {
                result = b2BinPayRateEntity;
                break;
            }
        }
        log.info("使用汇率数据:" + JSON.toJSONString(result));
        return result;
    }
}
