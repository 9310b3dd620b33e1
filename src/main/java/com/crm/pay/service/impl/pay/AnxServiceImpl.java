/*
 * Starts an ANX deposit and processes its payment callback. pay saves a deposit row for the
 * ANX_PAY_KEY channel, then getUrl builds an RSA-signed form from that row and posts it to the
 * gateway, returning the pay URL from the reply. callback checks the gateway's RSA signature over
 * six fields via validate and only then passes the status and amount to
 * FinanceDepositService.updateCallback. Both public methods run in a transaction that rolls back
 * on any exception, so a failed gateway call or update also undoes the deposit write.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dto.anx.AnxResultDto;
import com.crm.pay.entity.anx.AnxDepositEntity;
import com.crm.pay.entity.callback.AnxCallbackEntity;
import com.crm.pay.entity.property.AnxPropertyEntity;
import com.crm.pay.service.AnxService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.SignUtil;
import com.google.common.base.Strings;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AnxServiceImpl extends BasePayServiceImpl implements AnxService {

    private static final Logger log = LoggerFactory.getLogger(AnxServiceImpl.class);
    @Autowired
    private FinanceDepositService financeDepositService;

    /**
     * recharge
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity balanceSaveEntity) throws Exception {
        // The channel supplies both the stored currency pair and the property set, which holds the
        // keys, merchant id and URLs used by getUrl.
        SysRemittanceChannelTable channel = getPayChannel("ANX_PAY_KEY");
        AnxPropertyEntity payProperty = getPayProperty(channel, AnxPropertyEntity.class);
        balanceSaveEntity.setCurrency(channel.getCurrency());
        balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
        // The save must come before getUrl, which reads the serial, add time, converted amount,
        // name and customer id from the saved row; if getUrl throws, the transaction rolls this
        // save back.
        FinanceDepositTable balanceTable = financeDepositService.save(balanceSaveEntity, channel);
        String url = getUrl(balanceSaveEntity, payProperty, balanceTable);
        // Sets the gateway URL on the row object returned by save, and the same URL goes back to
        // the caller.
        balanceTable.setFormUrl(url);
        return url;
    }

    /**
     * pay result normal callback
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AnxResultDto callback(AnxCallbackEntity callbackEntity) throws Exception {
        // seqId echoes the serial_login order number that getUrl sent to the gateway.
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getSeqId(), JSON.toJSONString(callbackEntity)));
        // A bad signature returns an ERROR result without any update, so a forged or altered
        // callback never changes the deposit.
        boolean flag = validate(callbackEntity);
        if (!flag) {
            return new AnxResultDto("ERROR", "validate error");
        }
        FinanceDepositCallbackUpdateEntity balanceCallbackUpdateEntity = getFinanceDepositCallbackUpdateEntity("0000", callbackEntity.getSeqId(), "", callbackEntity.getStat(), callbackEntity);
        // The converted amount comes from the gateway's own amount string; a non-numeric value
        // throws NumberFormatException and the transaction rolls back.
        balanceCallbackUpdateEntity.setTransformAmount(new BigDecimal(callbackEntity.getAmount()));
        financeDepositService.updateCallback(balanceCallbackUpdateEntity);
        return new AnxResultDto("SUCCESS", "SUCCESS");
    }

    private String getUrl(FinanceDepositAddEntity balanceSaveEntity, AnxPropertyEntity propertyEntity, FinanceDepositTable balanceTable) throws ServiceException, IOException, PayValidatedException {
        // Serial and login are joined with an underscore, for example serial 1001 and login 8888
        // give 1001_8888.
        String orderNo = balanceTable.getSerial() + "_" + balanceTable.getLogin();
        Map<String, String> params = new HashMap<>(10);
        params.put("version", propertyEntity.getVersion());
        params.put("merId", propertyEntity.getMerId());
        params.put("transDate", DateUtil.format("yyyyMMdd", balanceTable.getAddTime()));
        params.put("seqId", orderNo);
        params.put("transTime", DateUtil.format("HHmmss", balanceTable.getAddTime()));
        // setScale with rounding mode 0 (ROUND_UP) drops all decimals, rounding away from zero, so
        // 123.40 becomes 124 and is sent as "124.00".
        params.put("amount", String.format("%.2f", balanceTable.getTransformAmount().setScale(0, 0).doubleValue()));
        params.put("notifyUrl", propertyEntity.getNotifyUrl());
        params.put("payType", propertyEntity.getPayType());
        // The name given on the request wins, and the stored name is used only when it is null or
        // empty; spaces are removed in both cases.
        if (!Strings.isNullOrEmpty(balanceSaveEntity.getName())) {
            //need to remove blank
            params.put("buyerName", balanceSaveEntity.getName().replace(" ", ""));
        } else {
            //need to remove blank
            params.put("buyerName", balanceTable.getName().replace(" ", ""));
        }
        params.put("buyerId", String.valueOf(balanceTable.getCId()));
        String sign = getSign(propertyEntity, params);
        // The sign entry is added after signing, so it is never part of the signed string.
        params.put("sign", sign);
        Connection.Response response = HttpUtil.getForm(propertyEntity.getBaseUrl(), params);
        log.info(String.format("url:%s,json:%s,body:%s", propertyEntity.getBaseUrl(), JSON.toJSON(params), response.body()));
        AnxDepositEntity anxDepositEntity = JSON.parseObject(response.body(), AnxDepositEntity.class);
        // Anything but code "0000", including a body that parses to null, is reported to the user
        // as a platform error.
        if (anxDepositEntity == null || Strings.isNullOrEmpty(anxDepositEntity.getCode()) || !anxDepositEntity.getCode().equals("0000")) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        String url = anxDepositEntity.getPayResult();
        log.info(String.format("anx pay,orderNo:%s,url:%s", anxDepositEntity.getSeqId(), url));
        // Keeps the gateway's trade number on the deposit row as the channel serial.
        balanceTable.setChannelSerial(anxDepositEntity.getTradeNo());
        return url;
    }

    private boolean validate(AnxCallbackEntity callbackEntity) throws Exception {
        AnxPropertyEntity payProperty = getPayProperty("ANX_PAY_KEY", false, AnxPropertyEntity.class);
        String signString = getCallbackSignString(payProperty, callbackEntity);
        log.info(String.format("order no:%s callback result sign compare--callback signString:%s,callback sign :%s", callbackEntity.getSeqId(), signString, callbackEntity.getSign()));
        // Checks the callback sign against the shop public key, while getSign uses the private
        // key, so the two sides sign with separate key pairs.
        return SignUtil.verifySignSHA1withRSA(payProperty.getShopPubKey(), signString, callbackEntity.getSign());
    }

    private String getSign(AnxPropertyEntity propertyEntity, Map<String, String> params) throws ServiceException {
        // The string is built from the key-sorted map so that both sides produce the same bytes;
        // getCallbackSignString uses the same sort and join.
        String signString = MapUtil.getString(MapUtil.sortByKey(params, false));
        String sign = null;
        try {
            sign = SignUtil.signSHA1withRSA(propertyEntity.getPriKey(), signString);
        } catch (Exception e) {
            e.printStackTrace();
            // Any signing failure becomes a ServiceException, which makes pay roll back.
            throw ServiceException.exception();
        }
        log.info(String.format("anx request url sign--orderNo:%s,signString:%s,sign:%s", params.get("seqId"), signString, sign));
        return sign;
    }

    private String getCallbackSignString(AnxPropertyEntity propertyEntity, AnxCallbackEntity callbackEntity) throws ServiceException {
        // Only these six callback fields are signed, so other callback fields are not covered by
        // the check.
        Map<String, String> params = new HashMap<>(10);
        params.put("version", callbackEntity.getVersion());
        params.put("merId", callbackEntity.getMerId());
        params.put("transDate", callbackEntity.getTransDate());
        params.put("seqId", callbackEntity.getSeqId());
        params.put("amount", callbackEntity.getAmount());
        params.put("stat", callbackEntity.getStat());
        String signString = MapUtil.getString(MapUtil.sortByKey(params, false));
        return signString;
    }

    /**
     * A standalone entry point that prints AESUtil encrypt and decrypt results to standard output;
     * nothing in this class calls it.
     */
    public static void main(String[] args) {
        System.out.println(AESUtil.encrypt("", "YOUR_AES_KEY"));
        System.out.println(AESUtil.decrypt("", "YOUR_AES_KEY"));
    }
}
