/*
 * Starts deposits as a signed redirect URL and settles them from signed notices, with no
 * server-side call to the gateway. pay saves the deposit and derives txcode from serial and login.
 * It signs merchant, txcode, customer id, currency, amount and key, and puts all of them into the
 * query string it stores and returns. callback re-hashes the notice fields in the gateway's order
 * with the same key. On a match, it updates the deposit by txcode with paytxno and result.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.crm.pay.entity.callback.BipiCallbackEntity;
import com.crm.pay.entity.property.BipiPayPropertyEntity;
import com.crm.pay.service.BipiPayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.MD5Util;

import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Bipi: the deposit is a redirect URL signed MD5(merchant + txcode + customer + currency + amount
 * + key); the notice is signed MD5(txcode + merchant + customer + currency + amount + paytxno
 * + paytxtime + result + key), result "1" being paid.
 */
@Service
public class BipiPayServiceImpl extends BasePayServiceImpl implements BipiPayService {
    private static final Logger log = LoggerFactory.getLogger(BipiPayServiceImpl.class);

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity depositAddEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(depositAddEntity.getPayType());
        BipiPayPropertyEntity payProperty = getPayProperty(channel, BipiPayPropertyEntity.class);
        depositAddEntity.setCurrency(channel.getCurrency());
        depositAddEntity.setTransformCurrency(channel.getTransformCurrency());
        // Saving first yields the serial, customer id and converted amount that the URL needs.
        FinanceDepositTable table = financeDepositService.save(depositAddEntity, channel);
        String txcode = table.getSerial() + "_" + table.getLogin();
        // One two-decimal string feeds both the hash and the query, e.g. 75 gives 75.00, so the
        // two cannot differ.
        String amount = String.format("%.2f", table.getTransformAmount().doubleValue());
        String signed = MD5Util.getMD5(payProperty.getMerchant() + txcode + table.getCId() + table.getTransformCurrency() + amount + payProperty.getKey());
        // Only the notify and return URLs are URL-encoded, since full URLs can contain ? and &
        // that would split the query. customer is formatted with %d, so the customer id must be an
        // integer type.
        String url = String.format("%s?merchant=%s&txcode=%s&customer=%d&currency=%s&amount=%s&notify_url=%s&return_url=%s&signed=%s",
                payProperty.getBaseUrl(), payProperty.getMerchant(), txcode, table.getCId(), table.getTransformCurrency(), amount,
                URLEncoder.encode(payProperty.getNotifyUrl(), "UTF-8"), URLEncoder.encode(payProperty.getReturnUrl(), "UTF-8"), signed);
        log.info(String.format("bipi pay orderNo:%s,url:%s", txcode, url));
        table.setFormUrl(url);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(BipiCallbackEntity cb) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", cb.getTxcode(), JSON.toJSONString(cb)));
        BipiPayPropertyEntity payProperty = getPayProperty("BIPI_PAY_TYPE_KEY", false, BipiPayPropertyEntity.class);
        // The notice hash uses a different field order from the request, starting with txcode.
        // Changing either order breaks verification.
        String signed = MD5Util.getMD5(cb.getTxcode() + cb.getMerchant() + cb.getCustomer() + cb.getCurrency() + cb.getAmount()
                + cb.getPaytxno() + cb.getPaytxtime() + cb.getResult() + payProperty.getKey());
        if (!signed.equalsIgnoreCase(cb.getSigned())) {
            throw new ServiceException("fail");
        }
        // result is passed as the status; the class comment gives "1" as paid.
        FinanceDepositCallbackUpdateEntity updateEntity = getFinanceDepositCallbackUpdateEntity("1", cb.getTxcode(), cb.getPaytxno(), cb.getResult(), cb);
        financeDepositService.updateCallback(updateEntity);
    }
}
