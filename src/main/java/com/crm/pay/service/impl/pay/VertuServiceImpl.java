/*
 * Opens Vertu deposits and applies their notices. pay saves the deposit in the channel's
 * currencies and signs merchant id, order number, amount and currency plus the passkey with MD5.
 * It then builds the payment-page URL with the customer's name and email and mails the deposit.
 * callback loads the property named by the notice's channel code and checks an MD5 over the notice
 * fields. It then updates the deposit and answers with code 0 and its own signed OK.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dto.callback.vertu.VertuResultContentDto;
import com.crm.pay.dto.callback.vertu.VertuResultDto;
import com.crm.pay.entity.callback.VertuCallbackEntity;
import com.crm.pay.entity.property.VertuPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.VertuService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.MD5Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Vertu: one channel per currency and way (pay type VERTU_PAY_KEY_<CURRENCY>_<WAY>, each with its
 * own property); the customer is sent to the payment page with a link signed by MD5 with the
 * passkey, and notices are signed the same way.
 */
@Service
public class VertuServiceImpl extends BasePayServiceImpl implements VertuService {
    private static final Logger log = LoggerFactory.getLogger(VertuServiceImpl.class);
    private static final String PAY_TYPE_PREFIX = "VERTU_PAY_KEY_";

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity, InfoEntity info) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        VertuPropertyEntity property = getPayProperty(channel, VertuPropertyEntity.class);
        addEntity.setCurrency(channel.getCurrency());
        addEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // orderNo is serial_login, e.g. D77_9001; it is signed, sent as MerchantTransactionID and
        // returned in the notice.
        String orderNo = table.getSerial() + "_" + table.getLogin();
        // Formatted once and reused, so the signed amount and the sent amount are the same string,
        // e.g. 1500.5 gives 1500.50.
        String amount = String.format("%.2f", table.getTransformAmount());
        // The fields are concatenated with no separator in this order; changing the order or
        // adding a field changes the resulting signature.
        String sign = MD5Util.getMD5(property.getMerchantId() + orderNo + amount + table.getTransformCurrency() + property.getPasskey());
        // PaymentMethod is the caller's pay type with the VERTU_PAY_KEY_ prefix cut off, e.g.
        // VERTU_PAY_KEY_THB_QR_QRC gives THB_QR_QRC.
        String url = UriComponentsBuilder.fromHttpUrl(property.getBaseUrl() + property.getPaymentUrl())
                .queryParam("MerchantID", property.getMerchantId())
                .queryParam("MerchantTransactionID", orderNo)
                .queryParam("Amount", amount)
                .queryParam("Currency", table.getTransformCurrency())
                // IDR_IB_P2P, THB_QR_QRC, JPY_FT ...
                .queryParam("PaymentMethod", addEntity.getPayType().substring(PAY_TYPE_PREFIX.length()))
                .queryParam("BankCode", table.getBankCode())
                .queryParam("CustomerName", info.getFirstName() + " " + info.getLastName())
                .queryParam("CustomerEmail", info.getCustomInfo().getEmail())
                .queryParam("ReturnURL", property.getReturnUrl())
                .queryParam("NoticeURL", property.getNoticeUrl())
                .queryParam("AuthenticateCode", sign)
                .build().encode().toUriString();
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", table.getSerial(), url));
        table.setFormUrl(url);
        sendDepostiEmail(table);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public VertuResultDto callback(VertuCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getMerchantTransactionId(), JSON.toJSONString(callbackEntity)));
        // The property is chosen by the notice's own channel code, so each currency and way
        // verifies with its own merchant id and passkey.
        VertuPropertyEntity property = getPayProperty(callbackEntity.getChannelCode(), false, VertuPropertyEntity.class);
        // Notice fields are concatenated exactly as received, with no separator; the amount is the
        // notice's own text and is not reformatted.
        String sign = MD5Util.getMD5(property.getMerchantId() + callbackEntity.getMerchantTransactionId() + callbackEntity.getTransactionId()
                + callbackEntity.getAmount() + callbackEntity.getCurrency() + callbackEntity.getStatus() + property.getPasskey());
        log.info(String.format("order no:%s callback sign:%s, encryption sign result:%s", callbackEntity.getMerchantTransactionId(), callbackEntity.getAuthenticateCode(), sign));
        // equalsIgnoreCase accepts the code in either letter case; a mismatch throws before the
        // deposit is touched.
        if (!sign.equalsIgnoreCase(callbackEntity.getAuthenticateCode())) {
            throw new ServiceException("fail");
        }
        // Any status other than SUCCESS or FAIL, null included, is stored as processing.
        int status = "SUCCESS".equals(callbackEntity.getStatus()) ? Constants.CALLBACE_SUCCESS_STATUS
                : "FAIL".equals(callbackEntity.getStatus()) ? Constants.CALLBACE_FAIL_STATUS : Constants.CALLBACE_PROCESSING_STATUS;
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity(callbackEntity.getMerchantTransactionId(), callbackEntity.getTransactionId(), status, callbackEntity));

        VertuResultContentDto content = new VertuResultContentDto();
        content.setStatus("OK");
        content.setMerchantTransactionId(callbackEntity.getMerchantTransactionId());
        // The reply's code is the MD5 of merchant id, transaction id, OK and passkey, read back
        // from content so the signed values match the values sent.
        content.setAuthenticateCode(MD5Util.getMD5(property.getMerchantId() + content.getMerchantTransactionId() + content.getStatus() + property.getPasskey()));
        VertuResultDto resultDto = new VertuResultDto();
        resultDto.setCode("0");
        resultDto.setResult(content);
        return resultDto;
    }
}
