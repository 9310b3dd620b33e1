/*
 * Creates Ecom deposit orders and settles their notices. pay saves the deposit and fills an order
 * object from the saved row and the Ecom settings. It signs four of the order's fields, posts the
 * order and keeps the returned VietQR link as the deposit's form URL. callback recomputes
 * responseSignature with partnerApiKey and rejects a mismatch. On a match it records the notice,
 * replacing the converted amount with paidAmount when one is sent. An exception in either method
 * rolls back its transaction, including the deposit saved by pay.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dto.callback.ecom.EcomResultDto;
import com.crm.pay.entity.callback.EcomCallbackEntity;
import com.crm.pay.entity.ecom.EcomCreateOrderEntity;
import com.crm.pay.entity.ecom.EcomPaymentresponseEntity;
import com.crm.pay.entity.property.EcomPropertyEntity;
import com.crm.pay.service.EcomService;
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
import com.google.common.base.Strings;

import java.math.BigDecimal;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Ecom: the order (whole units of the transform amount) is posted as JSON; the answer names the bank
 * account and a VietQR link, which is handed back as the pay URL. Signatures are the lower-case MD5
 * of the listed values joined with nothing, followed by partnerApiKey; response code 200 is success.
 */
@Service
public class EcomServiceImpl extends BasePayServiceImpl implements EcomService {

    private static final Logger log = LoggerFactory.getLogger(EcomServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        EcomPropertyEntity property = getPayProperty(channel, EcomPropertyEntity.class);
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        EcomCreateOrderEntity order = new EcomCreateOrderEntity();
        // transcode is serial_login, the value the notice later returns as transcode.
        order.setTranscode(table.getSerial() + "_" + table.getLogin());
        order.setPartnerCode(property.getPartnerCode());
        order.setServiceCode(property.getServiceCode());
        order.setOrderDescription(table.getSerial());
        order.setBuyerFullname(table.getName());
        // intValue drops any fraction, so 150000.75 is sent and signed as 150000; the signature
        // uses String.valueOf of this same int.
        order.setAmount(table.getTransformAmount().intValue());
        order.setBankCode(table.getBankCode());
        order.setNotifyUrl(property.getNotifyUrl());
        // Signed in the order partnerCode, serviceCode, transcode, amount; the other order fields
        // are not signed.
        order.setRequestSignature(sign(property.getPartnerApiKey(), order.getPartnerCode(), order.getServiceCode(),
                order.getTranscode(), String.valueOf(order.getAmount())));
        String url = property.getBaseUrl() + property.getCreateOrderUrl();
        // Posts the order object with no extra headers.
        Connection.Response response = HttpUtil.post(url, null, order);
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(order), response.body()));
        EcomPaymentresponseEntity result = JSON.parseObject(response.body(), EcomPaymentresponseEntity.class);
        // A body that parses to null, a responseCode other than 200, or an empty viertQr each
        // abort with the user-facing message and roll the deposit back.
        if (result == null || result.getResponseCode() != 200 || Strings.isNullOrEmpty(result.getViertQr())) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        // The VietQR link is stored as the form URL and is also the returned pay URL.
        table.setFormUrl(result.getViertQr());
        return result.getViertQr();
    }

    /**
     * transcode is our order, orderTranscode the gateway's; responseSignature =
     * MD5(transcode + orderTranscode + responseCode + amount + paidAmount + partnerApiKey).
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public EcomResultDto callback(EcomCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getTranscode(), JSON.toJSONString(callbackEntity)));
        // Settings are read by the fixed ECOM_PAY_TYPE_KEY, as the notice carries no pay type.
        EcomPropertyEntity property = getPayProperty("ECOM_PAY_TYPE_KEY", false, EcomPropertyEntity.class);
        // amount and paidAmount become text through String.valueOf, so a null paidAmount is signed
        // as the text "null".
        String sign = sign(property.getPartnerApiKey(), callbackEntity.getTranscode(), callbackEntity.getOrderTranscode(),
                callbackEntity.getResponseCode(), String.valueOf(callbackEntity.getAmount()), String.valueOf(callbackEntity.getPaidAmount()));
        if (!sign.equalsIgnoreCase(callbackEntity.getResponseSignature())) {
            throw new ServiceException("fail");
        }
        // 200 is the paid value compared with the notice's responseCode.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("200", callbackEntity.getTranscode(),
                callbackEntity.getOrderTranscode(), callbackEntity.getResponseCode(), callbackEntity);
        // Without a paidAmount, the amount stored when the deposit was saved stays in place.
        if (callbackEntity.getPaidAmount() != null) {
            updateEntity.setTransformAmount(new BigDecimal(callbackEntity.getPaidAmount()));
        }
        financeDepositService.updateCallback(updateEntity);
        // The reply echoes transcode with responseCode 200 as the acknowledgement.
        EcomResultDto resultDto = new EcomResultDto();
        resultDto.setTransCode(callbackEntity.getTranscode());
        resultDto.setResponseCode(200);
        return resultDto;
    }

    /**
     * Example: partnerCode P, serviceCode S, transcode D100_5001, amount 150000 and key k hash
     * "PSD100_5001150000k".
     */
    private String sign(String key, String... values) {
        return MD5Util.getMD5(String.join("", values) + key);
    }
}
