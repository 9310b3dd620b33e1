/*
 * Starts deposits for a gateway whose payment page is reached through a form the browser posts,
 * and settles them from signed notices. pay resolves the channel and its properties, saves the
 * deposit in the channel's currencies, signs the order fields with getSign, and stores the form
 * that PayFormUtil builds on the saved row. pay returns only the serial. callback rebuilds the
 * signed fields from the notice and checks them with getSign and the key loaded under
 * ALLBT_PAY_TYPE. Only after that check does it pass the provider status to the shared deposit
 * update.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.callback.AllbtpayCallbackEntity;
import com.crm.pay.entity.property.AllbtpayPropertyEntity;
import com.crm.pay.service.AllbtpayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.PayFormUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Allbt: the deposit is a signed form posted by the browser; the controller hands out the serial
 * and the form is read back by it.
 */
@Service
public class AllbtpayServiceImpl extends BasePayServiceImpl implements AllbtpayService {
    private static final Logger log = LoggerFactory.getLogger(AllbtpayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        AllbtpayPropertyEntity payProperty = getPayProperty(channel, AllbtpayPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        // The deposit is saved before the gateway fields are built because the order number and
        // amount come from the stored row. With rollbackFor = Exception, any later throw in this
        // method undoes the save.
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId", payProperty.getMerchantId());
        // The order number joins serial and login with an underscore: serial D100 and login 5001
        // give D100_5001. The notice carries this value back as orderNo.
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        // Two decimals from the converted amount, e.g. 250.5 becomes 250.50.
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        map.put("email", infoEntity.getCustomInfo().getEmail());
        map.put("notifyUrl", payProperty.getNotifyUrl());
        map.put("returnUrl", payProperty.getReturnUrl());
        // The fields are signed before "sign" is added, so the hash covers only the seven fields
        // above.
        map.put("sign", getSign(map, payProperty.getKey()));
        String form = PayFormUtil.getForm(payProperty.getBaseUrl(), map);
        log.info(String.format("allbt pay orderNo:%s,form:%s", map.get("orderNo"), form));
        table.setFormUrl(form);
        return table.getSerial();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(AllbtpayCallbackEntity callbackEntity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callbackEntity.getOrderNo(), JSON.toJSONString(callbackEntity)));
        AllbtpayPropertyEntity payProperty = getPayProperty("ALLBT_PAY_TYPE", false, AllbtpayPropertyEntity.class);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("merchantId", callbackEntity.getMerchantId());
        map.put("orderNo", callbackEntity.getOrderNo());
        map.put("tradeNo", callbackEntity.getTradeNo());
        map.put("amount", callbackEntity.getAmount());
        map.put("status", callbackEntity.getStatus());
        // Only these five notice fields are signed. getSign upper-cases its result, so the
        // case-insensitive compare accepts either case from the gateway. A missing sign never
        // matches, and the throw rolls the transaction back.
        if (!getSign(map, payProperty.getKey()).equalsIgnoreCase(callbackEntity.getSign())) {
            throw new ServiceException("fail");
        }
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("1", callbackEntity.getOrderNo(), callbackEntity.getTradeNo(), callbackEntity.getStatus(), callbackEntity);
        financeDepositService.updateCallback(updateEntity);
    }

    /**
     * MD5 of the fields sorted by key as k=v&..., followed by &key=KEY, upper case
     */
    private String getSign(Map<String, String> map, String key) {
        return MD5Util.getMD5(MapUtil.getStringSortByKey(map) + "&key=" + key).toUpperCase();
    }
}
