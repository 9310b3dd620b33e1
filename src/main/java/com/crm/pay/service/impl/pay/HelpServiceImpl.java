/*
 * Takes deposits through Help2Pay, where the browser posts the order itself. pay saves the
 * deposit, builds an HTML form with a hashed Key, stores the form on the row and returns the
 * serial. callback first checks the sender's IP against an optional whitelist, then the notice
 * Key, and only then updates the deposit with the reported status and amount.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.callback.HelpCallbackEntity;
import com.crm.pay.entity.property.HelpPayPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.HelpService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.PayFormUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Help2Pay: a form posted by the browser, Key = MD5(Merchant + Reference + Customer + Amount +
 * Currency + Datetime + shopKey + ClientIP) upper case; the notice comes from a whitelisted IP with
 * Key = MD5(merchant + reference + customer + amount + currency + status + shopKey) upper case.
 */
@Service
public class HelpServiceImpl extends BasePayServiceImpl implements HelpService {
    /**
     * Logs each generated form and each notice, keyed by serial or reference.
     */
    private static final Logger log = LoggerFactory.getLogger(HelpServiceImpl.class);

    /**
     * Saves the deposit before the form is built and applies the notice to it.
     */
    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity, InfoEntity infoEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        HelpPayPropertyEntity payProperty = getPayProperty(channel, HelpPayPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        // 14 digits taken from the saved row's add time; the same value goes into both the form
        // and the Key.
        String datetime = DateUtil.format("yyyyMMddHHmmss", table.getAddTime());
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Merchant", payProperty.getShopNo());
        map.put("Currency", table.getTransformCurrency());
        map.put("Customer", String.valueOf(table.getCustomId()));
        // serial_login, returned as reference in the notice to find the deposit.
        map.put("Reference", table.getSerial() + "_" + table.getLogin());
        // Two decimals, for example 75 becomes "75.00".
        map.put("Amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("Datetime", datetime);
        map.put("FrontURI", payProperty.getPickupUrl());
        map.put("BackURI", payProperty.getReceiveUrl());
        map.put("Language", CountryUtil.isCN(infoEntity.getCustomInfo().getCountry()) ? "zh-cn" : "en-us");
        map.put("Bank", table.getBankCode());
        map.put("ClientIP", depositAddEntity.getIp());
        // The Key concatenates the fields without separators in this fixed order, with the shop
        // key before the client IP, which differs from the map's order.
        map.put("Key", MD5Util.getMD5(map.get("Merchant") + map.get("Reference") + map.get("Customer") + map.get("Amount")
                + map.get("Currency") + datetime + payProperty.getShopKey() + map.get("ClientIP")).toUpperCase());
        // The form is posted from the browser, so nothing is sent to the gateway here.
        String form = PayFormUtil.getForm(payProperty.getBaseUrl(), map);
        log.info(String.format("支付请求,请求orderNo:%s,请求form:%s", table.getSerial(), form));
        table.setFormUrl(form);
        // The serial is returned and the form stays on the row.
        return table.getSerial();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(HelpCallbackEntity cb) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", cb.getReference(), JSON.toJSONString(cb)));
        HelpPayPropertyEntity payProperty = getPayProperty("HELP_PAY", false, HelpPayPropertyEntity.class);
        // The IP check runs only when a whitelist is set and not empty; otherwise any sender
        // passes to the Key check.
        if (payProperty.getWhitelist() != null && !payProperty.getWhitelist().isEmpty() && !payProperty.getWhitelist().contains(cb.getIp())) {
            throw new ServiceException("fail");
        }
        // Status replaces Datetime and ClientIP from the order Key, and the shop key comes last.
        String key = MD5Util.getMD5(cb.getMerchant() + cb.getReference() + cb.getCustomer() + cb.getAmount() + cb.getCurrency()
                + cb.getStatus() + payProperty.getShopKey()).toUpperCase();
        if (!key.equals(cb.getKey())) {
            throw new ServiceException("fail");
        }
        // Passes "000" and "006" as the accepted statuses next to the notice status; reference
        // finds the deposit and id is the gateway's number.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity(Arrays.asList("000", "006"), cb.getReference(), cb.getId(), cb.getStatus(), cb);
        // A missing or non-numeric amount throws and rolls back the update.
        updateEntity.setTransformAmount(new BigDecimal(cb.getAmount()));
        financeDepositService.updateCallback(updateEntity);
    }
}
