/*
 * Runs deposits and payouts through the XFG gateway and checks its deposit notices. pay saves the
 * deposit record first, sends the signed order through post, and stores the returned payurl on the
 * record. callback rebuilds seven notice fields and checks their signature before it touches any
 * deposit. withdrawInfo and withdraw share getWithdraw, which picks the customer or the agent
 * withdrawal by withdrawInfoType. withdraw approves the record only after post returns without
 * throwing. Every outgoing request goes through post, which adds the timestamp, signs the form and
 * checks the answer's code.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.callback.XfgPayCallbackEntity;
import com.crm.pay.entity.property.XfgPayPropertyEntity;
import com.crm.pay.entity.property.XfgPayWithdrawPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.XfgPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawXfgPayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawXfgPayEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.SignUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * XFG: orders and payouts are form posts signed SHA256withRSA with the merchant's private key over
 * the key-sorted non-empty parameters (sign and sign_type left out); notices are checked the same
 * way with the gateway's public key and answered "success".
 */
@Service
public class XfgPayServiceImpl extends BasePayServiceImpl implements XfgPayService {
    private static final Logger log = LoggerFactory.getLogger(XfgPayServiceImpl.class);
    /**
     * Fixed key that callback uses to load the deposit properties; pay reaches the same kind of
     * properties through the channel of the deposit's pay type instead.
     */
    private static final String PAY_TYPE = "XFG_PAY_KEY";
    /**
     * Withdraw channel key used to load the payout properties, recorded as the actual pay type on
     * approval, and returned by withdrawInfo as the pay type.
     */
    private static final String REMIT_TYPE = "XFG_PAY_TYPE_REMIT";

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity entity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(entity.getPayType());
        XfgPayPropertyEntity property = getPayProperty(channel, XfgPayPropertyEntity.class);
        // Channel and properties are loaded before save because the channel's currency and
        // transform currency are copied onto the entity that save persists.
        entity.setCurrency(channel.getCurrency());
        entity.setTransformCurrency(channel.getTransformCurrency());
        // The record is saved inside the transaction, and rollbackFor = Exception means that, when
        // the method is called through the Spring proxy, an exception thrown by post below rolls
        // the saved deposit back.
        FinanceDepositTable table = financeDepositService.save(entity, channel);
        Map<String, String> map = new HashMap<>(12);
        map.put("pid", property.getPid());
        map.put("type", table.getBankCode());
        // Serial and login are joined by an underscore, e.g. serial D100 and login 8001 give
        // D100_8001.
        map.put("out_trade_no", table.getSerial() + "_" + table.getLogin());
        map.put("notify_url", property.getNotifyUrl());
        map.put("return_url", property.getReturnUrl());
        map.put("name", table.getSerial());
        // Formatting a BigDecimal with %.2f rounds half up, so a transform amount of 120.505 is
        // sent as 120.51.
        map.put("money", String.format("%.2f", table.getTransformAmount()));
        map.put("clientip", entity.getIp());
        // post throws unless the answer's code is 0, so reaching getString means the order was
        // accepted; if payurl is absent, null is logged, stored and returned.
        String url = post(property.getBaseUrl() + property.getDepositUrl(), map, property.getPrivateKey()).getString("payurl");
        log.info(String.format("支付请求,请求orderNo:%s,请求url:%s", table.getSerial(), url));
        table.setFormUrl(url);
        sendDepostiEmail(table);
        return url;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String callback(XfgPayCallbackEntity entity) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", entity.getOut_trade_no(), JSON.toJSONString(entity)));
        XfgPayPropertyEntity property = getPayProperty(PAY_TYPE, false, XfgPayPropertyEntity.class);
        // Only these seven notice fields are signed, so any other field in the notice has no
        // effect on the check.
        Map<String, String> map = new HashMap<>(8);
        map.put("pid", entity.getPid());
        map.put("trade_no", entity.getTrade_no());
        map.put("out_trade_no", entity.getOut_trade_no());
        map.put("type", entity.getType());
        map.put("money", entity.getMoney());
        map.put("trade_status", entity.getTrade_status());
        map.put("timestamp", entity.getTimestamp());
        // A missing sign answers fail without calling the verifier; otherwise the sorted string of
        // the seven fields is checked against the gateway's public key, and on a mismatch no
        // record is touched.
        if (entity.getSign() == null || !SignUtil.verifySignSHA256withRSA(property.getPublicKey(), MapUtil.getStringSortByKey(map, false, true), entity.getSign())) {
            return "fail";
        }
        // The literal TRADE_SUCCESS and the notice's own trade_status both go to the base helper,
        // together with out_trade_no, trade_no and the whole notice; the gateway gets success only
        // if the update returns without throwing.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("TRADE_SUCCESS", entity.getOut_trade_no(), entity.getTrade_no(), entity.getTrade_status(), entity));
        return "success";
    }

    @Override
    public FinanceWithdrawXfgPayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        // The amount, bank name, card number and account name shown all come from the stored
        // record, not from the caller.
        FinanceWithdrawDto withdrawDto = getWithdraw(entity);
        FinanceWithdrawXfgPayDto dto = new FinanceWithdrawXfgPayDto();
        dto.setId(withdrawDto.getId());
        dto.setSerial(withdrawDto.getSerial());
        // The amount is cut to two places rather than rounded, e.g. 120.509 becomes 120.50; a null
        // transform amount stays null.
        dto.setAmount(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        dto.setBankName(withdrawDto.getBankName());
        dto.setBankCardNum(withdrawDto.getBankCardNum());
        dto.setBankUname(withdrawDto.getBankUname());
        // The channel is loaded by REMIT_TYPE rather than by the entity's pay type, so the url is
        // always the XFG one.
        dto.setWithdrawUrl(getWithdrawChannel(REMIT_TYPE).getWithdrawUrl());
        dto.setPayType(REMIT_TYPE);
        return dto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawXfgPayEntity entity) throws Exception {
        // Only the serial comes from the stored withdrawal; the bank details and the amount come
        // from the submitted entity.
        FinanceWithdrawDto withdrawDto = getWithdraw(entity);
        XfgPayWithdrawPropertyEntity property = getWithdrawProperty(REMIT_TYPE, XfgPayWithdrawPropertyEntity.class);
        Map<String, String> map = new HashMap<>(10);
        map.put("pid", property.getPid());
        map.put("out_biz_no", withdrawDto.getSerial());
        map.put("type", "bank");
        map.put("bank_name", entity.getBankName());
        map.put("account", entity.getBankCardNum());
        map.put("name", entity.getBankUname());
        map.put("money", String.format("%.2f", entity.getAmount()));
        // The answer is not read: post has already thrown unless code is 0, and that exception
        // skips the approval below and rolls back the transaction.
        post(property.getBaseUrl() + property.getWithdrawUrl(), map, property.getPrivateKey());
        FinanceWithdrawApproveChannelSubmitEntity submitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        submitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        submitEntity.setId(entity.getId());
        submitEntity.setActualPayType(REMIT_TYPE);
        // A withdrawInfoType of null or 1 means a customer withdrawal and any other value an agent
        // one, the same split as in getWithdraw.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            financeWithdrawService.approve(submitEntity);
        } else {
            financeAgentWithdrawService.approve(submitEntity);
        }
        return null;
    }

    /**
     * A null type counts as a customer withdrawal; e.g. a type of 2 is looked up through the agent
     * service.
     */
    private FinanceWithdrawDto getWithdraw(FinanceWithdrawInfoEntity entity) throws Exception {
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            return financeWithdrawService.searchSingle(entity.getId());
        }
        return financeAgentWithdrawService.searchSingle(entity.getId());
    }

    /**
     * Signs and posts the form; the answer is JSON with code 0 when accepted.
     */
    private JSONObject post(String url, Map<String, String> map, String privateKey) throws Exception {
        // Null values are dropped before signing, so they are neither signed nor posted; the
        // caller's map is changed in place.
        map.values().removeIf(Objects::isNull);
        // Integer division turns milliseconds into whole seconds, e.g. 12345 ms becomes 12.
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Order matters: timestamp is put before signing so it is covered, while sign_type is put
        // after so it is not.
        map.put("sign", SignUtil.signSHA256withRSA(privateKey, MapUtil.getStringSortByKey(map, false, true)));
        map.put("sign_type", "RSA");
        Connection.Response response = HttpUtil.post(url, map);
        log.info(String.format("url:%s,params:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject body = JSON.parseObject(response.body());
        // A null body or any code other than the string 0 throws with the gateway's msg, or with
        // the generic text when msg is absent; ExceptionAdvice later treats that text as a message
        // key.
        if (body == null || !"0".equals(body.getString("code"))) {
            throw new PayValidatedException(body == null || body.getString("msg") == null
                    ? "Payment platform is abnormal, please try again later or contact customer service." : body.getString("msg"));
        }
        return body;
    }
}
