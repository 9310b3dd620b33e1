/*
 * Handles both deposits and payouts for one gateway that signs with RSA key pairs. pay saves the
 * deposit and posts the order through post, which stamps a timestamp, signs with our private key
 * and requires code 0; pay then returns the payUrl. callback and withdrawCallback check notices
 * with validate against the gateway public key, then update a deposit or approve a withdrawal.
 * withdrawInfo and withdraw both load the stored withdrawal through searchWithdraw, where
 * withdrawInfoType null or 1 means a client withdrawal and any other value an agent one. withdraw
 * posts the payout and then approves the record through the matching service.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.entity.property.CheezeepayPropertyEntity;
import com.crm.pay.entity.property.CheezeepayWithdrawPropertyEntity;
import com.crm.pay.service.CheezeepayService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawCheezeepayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawCheezeepayEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.crm.rely.backend.util.RSAUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Cheezeepay: orders and payouts are posted as JSON; requests and notices are signed SHA1withRSA over
 * the key-sorted non-empty fields (sign left out) joined k=v&..., with our privateKey and the
 * gateway's publicKey.
 */
@Service
public class CheezeepayServiceImpl extends BasePayServiceImpl implements CheezeepayService {

    private static final Logger log = LoggerFactory.getLogger(CheezeepayServiceImpl.class);

    /**
     * Key of the payout channel. It is used for the withdrawal properties, the channel URL, and
     * the actual pay type recorded on approval.
     */
    private static final String REMIT = "CHEEZEEPAY_PAY_TYPE_REMIT";

    @Autowired
    private FinanceDepositService financeDepositService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String pay(FinanceDepositAddEntity addEntity) throws Exception {
        SysRemittanceChannelTable channel = getPayChannel(addEntity.getPayType());
        CheezeepayPropertyEntity property = getPayProperty(channel, CheezeepayPropertyEntity.class);
        // The deposit is saved first because the order number, amount, currency and name come from
        // the stored row.
        FinanceDepositTable table = financeDepositService.save(addEntity, channel);
        // A plain HashMap is enough because signing sorts the keys.
        Map<String, String> map = new HashMap<>();
        map.put("appId", property.getAppId());
        map.put("merchantId", property.getMerchantId());
        map.put("mchOrderNo", table.getSerial() + "_" + table.getLogin());
        map.put("amount", String.format("%.2f", table.getTransformAmount().doubleValue()));
        map.put("currency", table.getTransformCurrency());
        map.put("paymentMode", property.getPaymentMode());
        map.put("name", table.getName());
        map.put("notifyUrl", property.getCallbackUrl());
        map.put("returnUrl", property.getPickupUrl());
        // post adds timestamp and sign to this map and throws unless code is 0, so payUrl is read
        // only from a successful answer.
        String url = post(property.getBaseUrl() + property.getPayUrl(), property.getPrivateKey(), map).getString("payUrl");
        table.setFormUrl(url);
        return url;
    }

    /**
     * payType picks the regional channel whose publicKey checks the notice.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callback(Map<String, String> params, String payType) throws Exception {
        log.info(String.format("callback payType:%s,callback data:%s", payType, JSON.toJSONString(params)));
        CheezeepayPropertyEntity property = getPayProperty(payType, false, CheezeepayPropertyEntity.class);
        // A notice without sign, or with a sign that fails, is refused and nothing is updated.
        if (!validate(params, property.getPublicKey())) {
            throw new ServiceException("fail");
        }
        // "SUCCESS" is passed with the order number, platform order number and orderStatus.
        // withdrawCallback also treats orderStatus SUCCESS as success.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity("SUCCESS", params.get("mchOrderNo"),
                params.get("platOrderNo"), params.get("orderStatus"), params));
    }

    @Override
    public FinanceWithdrawCheezeepayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = searchWithdraw(entity);
        FinanceWithdrawCheezeepayDto dto = new FinanceWithdrawCheezeepayDto();
        dto.setId(withdrawDto.getId());
        dto.setSerial(withdrawDto.getSerial());
        // The amount is truncated to two places, e.g. 10.129 becomes 10.12. A missing amount stays
        // null.
        dto.setAmount(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        dto.setBankCode(withdrawDto.getCustomBankCode());
        dto.setBankCardNum(withdrawDto.getBankCardNum());
        dto.setBankUname(withdrawDto.getBankUname());
        // The URL comes from the payout channel, not from the withdrawal.
        dto.setWithdrawUrl(getWithdrawChannel(REMIT).getWithdrawUrl());
        dto.setPayType(REMIT);
        return dto;
    }

    /**
     * Pays out the stored withdrawal (amount and account as recorded), then approves it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawCheezeepayEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = searchWithdraw(entity);
        CheezeepayWithdrawPropertyEntity property = getWithdrawProperty(REMIT, CheezeepayWithdrawPropertyEntity.class);
        // null or 1 selects a client withdrawal, the same test searchWithdraw uses. Any other
        // value means an agent withdrawal.
        boolean custom = entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1);
        Map<String, String> map = new HashMap<>();
        map.put("appId", property.getAppId());
        map.put("merchantId", property.getMerchantId());
        // The withdrawal serial itself is the payout order number, and the payout notice returns
        // it as mchOrderNo.
        map.put("mchOrderNo", withdrawDto.getSerial());
        // Two decimals from the stored converted amount, e.g. 10.1 becomes 10.10.
        map.put("amount", String.format("%.2f", withdrawDto.getTransformAmount().doubleValue()));
        map.put("currency", withdrawDto.getTransformCurrency());
        map.put("paymentMode", property.getPaymentMode());
        map.put("bankCode", withdrawDto.getCustomBankCode());
        map.put("accountNo", withdrawDto.getBankCardNum());
        map.put("accountName", withdrawDto.getBankUname());
        // Client and agent payouts are notified at different URLs.
        map.put("notifyUrl", custom ? property.getCallbackUrl() : property.getAgentCallbackUrl());
        // The answer is used only for post's code check. A failing payout throws before approval,
        // and the transaction rolls back.
        post(property.getBaseUrl() + property.getPayoutUrl(), property.getPrivateKey(), map);
        FinanceWithdrawApproveChannelSubmitEntity submitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        submitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        submitEntity.setId(entity.getId());
        submitEntity.setActualPayType(REMIT);
        // Approval happens only after a successful post, with status passed and REMIT as the
        // actual pay type.
        if (custom) {
            financeWithdrawService.approve(submitEntity);
        } else {
            financeAgentWithdrawService.approve(submitEntity);
        }
        return null;
    }

    /**
     * financeType 1: client withdrawal, 2: agent withdrawal.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void withdrawCallback(Integer financeType, Map<String, String> params) throws Exception {
        log.info(String.format("withdraw callback data:%s", JSON.toJSONString(params)));
        CheezeepayWithdrawPropertyEntity property = getWithdrawProperty(REMIT, CheezeepayWithdrawPropertyEntity.class);
        if (!validate(params, property.getPublicKey())) {
            throw new ServiceException("fail");
        }
        FinanceWithdrawApproveChannelEntity approveEntity = new FinanceWithdrawApproveChannelEntity();
        approveEntity.setSerial(params.get("mchOrderNo"));
        approveEntity.setChannelSerial(params.get("platOrderNo"));
        // Only orderStatus SUCCESS counts as paid. Any other value marks the callback failed.
        approveEntity.setCallbackStatus("SUCCESS".equals(params.get("orderStatus")) ? Constants.CALLBACE_SUCCESS_STATUS : Constants.CALLBACE_FAIL_STATUS);
        // A null or 1 financeType approves a client withdrawal. Agent notices go to channel rather
        // than approve.
        if (financeType == null || financeType.equals(1)) {
            financeWithdrawService.approve(approveEntity);
        } else {
            financeAgentWithdrawService.channel(approveEntity);
        }
    }

    private FinanceWithdrawDto searchWithdraw(FinanceWithdrawInfoEntity entity) throws Exception {
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            return financeWithdrawService.searchSingle(entity.getId());
        }
        return financeAgentWithdrawService.searchSingle(entity.getId());
    }

    private JSONObject post(String url, String privateKey, Map<String, String> map) throws Exception {
        // The timestamp joins the map before signing, so the signature covers it.
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The map is signed before sign is put into it, so the signature never covers itself.
        map.put("sign", RSAUtil.signSHA1(MapUtil.getStringSortByKey(map, false, true), privateKey));
        Connection.Response response = HttpUtil.post(url, null, map);
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject result = JSON.parseObject(response.body());
        // The code must be the string 0. A blank answer or any other code becomes the user-facing
        // error.
        if (result == null || !"0".equals(result.getString("code"))) {
            throw new PayValidatedException("Payment platform is abnormal, please try again later or contact customer service.");
        }
        return result;
    }

    private boolean validate(Map<String, String> params, String publicKey) {
        // A copy is edited, so removing sign leaves the caller's params intact for the update that
        // follows.
        Map<String, String> map = new HashMap<>(params);
        String sign = map.remove("sign");
        // A missing sign fails without calling verify.
        boolean flag = sign != null && RSAUtil.verify(MapUtil.getStringSortByKey(map, false, true), sign, publicKey);
        log.info(String.format("order no:%s callback sign:%s, result:%s", params.get("mchOrderNo"), sign, flag));
        return flag;
    }
}
