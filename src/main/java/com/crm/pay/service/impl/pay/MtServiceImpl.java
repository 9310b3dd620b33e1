/*
 * Creates MT deposits as a form string and settles them from RSA-signed notices. pay saves the
 * deposit, signs the order fields with the private key, builds the form and stores it on the
 * deposit, then returns the deposit serial rather than a URL. callback loads the settings of the
 * notice's own pay type and verifies the signature with the shop public key. It then records the
 * status and, on success only, the paid amount.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.callback.MtCallbackEntity;
import com.crm.pay.entity.property.MtPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.MtService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.PayFormUtil;
import com.crm.rely.backend.util.RSAUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * MT pay (one channel per currency): the deposit page is a form posted to baseUrl + tradeUrl, signed
 * SHA1withRSA with cwgPrivate over the key-sorted k=v&amp;... fields; notices are checked the same way
 * with shopPublic.
 */
@Service
public class MtServiceImpl extends BasePayServiceImpl implements MtService {
    private static final Logger log = LoggerFactory.getLogger(MtServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        MtPayPropertyEntity payProperty = getPayProperty(channel, MtPayPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);

        Map<String, String> map = new LinkedHashMap<>();
        map.put("shopNo", payProperty.getShopNo());
        // The order number is serial and login joined by an underscore, for example "D100_5001".
        // The notice echoes it as orderNo.
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("symbol", payProperty.getSymbol());
        map.put("notifyUrl", payProperty.getReceiveUrl());
        map.put("returnUrl", payProperty.getPickupUrl());
        // This timestamp is in milliseconds, not seconds.
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // All seven fields are signed, and none are dropped when empty. The sign is computed
        // before it is put, so it is not part of its own input.
        map.put("sign", RSAUtil.signSHA1(MapUtil.getStringSortByKey(map), payProperty.getCwgPrivate()));
        // The form posts the signed map, sign included, to baseUrl joined with tradeUrl.
        String form = PayFormUtil.getForm(payProperty.getBaseUrl() + payProperty.getTradeUrl(), map);
        log.info(String.format("支付请求,请求orderNo:%s,请求formString:%s", map.get("orderNo"), form));
        table.setFormUrl(form);
        // The caller gets only the serial. The form itself is reachable only through the deposit's
        // form URL.
        return table.getSerial();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(MtCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getOrderNo(), JSON.toJSONString(callbackEntity)));
        // Settings are looked up by the notice's pay type, so each currency channel verifies with
        // its own public key.
        MtPayPropertyEntity payProperty = getPayProperty(callbackEntity.getPayType(), false, MtPayPropertyEntity.class);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("shopNo", callbackEntity.getShopNo());
        map.put("orderNo", callbackEntity.getOrderNo());
        map.put("tradeNo", callbackEntity.getTradeNo());
        map.put("amount", callbackEntity.getAmount());
        map.put("symbol", callbackEntity.getSymbol());
        map.put("status", callbackEntity.getStatus());
        // Empty fields are removed before the string is built, so only non-empty values take part
        // in verification.
        map.values().removeIf(Strings::isNullOrEmpty);
        // A missing sign is rejected before RSA verification is attempted. Either failure throws,
        // so nothing is updated.
        if (Strings.isNullOrEmpty(callbackEntity.getSign())
                || !RSAUtil.verify(MapUtil.getStringSortByKey(map), callbackEntity.getSign(), payProperty.getShopPublic())) {
            throw new ServiceException("fail");
        }
        // The notice's status string goes to the base helper, which sets the callback status that
        // the next check reads.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("1", callbackEntity.getOrderNo(),
                callbackEntity.getTradeNo(), callbackEntity.getStatus(), callbackEntity);
        // Only a success overwrites the amount with the notice amount. Other statuses keep the
        // saved one.
        if (Constants.CALLBACE_SUCCESS_STATUS.equals(updateEntity.getCallbackStatus())) {
            updateEntity.setTransformAmount(new BigDecimal(callbackEntity.getAmount()));
        }
        financeDepositService.updateCallback(updateEntity);
    }
}
