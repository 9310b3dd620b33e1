/*
 * Runs card deposits and card payouts against the Ucard gateway. For a deposit, save stores it and
 * mails it. sendEmailCode mails a code to the card holder and validated checks it, both resolving
 * the holder through getCardUser, which accepts only an open ucard deposit of the same customer
 * inside its pay window. pay then posts the order. Deposit and withdrawal notices are acted on
 * only after confirmed re-queries the gateway and finds the same status, trade number and amount.
 * Payouts choose the customer or agent withdrawal service from withdrawInfoType on submit, and
 * from the code argument on callback.
 */
package com.crm.pay.service.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.pay.dao.repository.CardMerchantUserRepository;
import com.crm.pay.dao.repository.UcardCardRepository;
import com.crm.pay.entity.property.UcardPayPropertyEntity;
import com.crm.pay.entity.property.UcardPayWithdrawPropertyEntity;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.UcardPayService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.finance.withdraw.automatic.FinanceWithdrawUcardpayDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositUcardEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawInfoEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.automatic.FinanceWithdrawUcardpayEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.ucard.CardSendEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.UcardPayCallbackEntity;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.HttpUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Ucard: the customer pays a saved deposit from one of his cards, confirmed by a code mailed to
 * the card holder; payouts top up a card. The card gateway's properties hold no key, so every
 * notice is confirmed by asking the gateway for the order (status, trade number and amount).
 */
@Service
public class UcardPayServiceImpl extends BasePayServiceImpl implements UcardPayService {
    private static final Logger log = LoggerFactory.getLogger(UcardPayServiceImpl.class);
    /**
     * Pay type of the deposit channel; getCardUser rejects deposits with any other pay type, and
     * deposit notices load their properties under it.
     */
    private static final String PAY_TYPE = "UCARD_PAY_KEY";
    /**
     * Pay type of the payout channel; it selects the withdraw properties and the withdraw URL, and
     * is recorded as the actual pay type on approval.
     */
    private static final String REMIT_TYPE = "UCARD_PAY_TYPE_REMIT";

    @Autowired
    private FinanceDepositService financeDepositService;
    @Autowired
    private UcardCardRepository ucardCardRepository;
    @Autowired
    private CardMerchantUserRepository cardMerchantUserRepository;
    @Autowired
    private EmailService emailService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String save(FinanceDepositAddEntity entity) throws Exception {
        // The channel's currency and transform currency overwrite whatever the caller sent, so the
        // stored deposit and the later gateway order use the channel's currencies.
        SysRemittanceChannelTable channel = getPayChannel(entity.getPayType());
        entity.setCurrency(channel.getCurrency());
        entity.setTransformCurrency(channel.getTransformCurrency());
        FinanceDepositTable table = financeDepositService.save(entity, channel);
        // An exception from the mail step propagates out of this transactional method and rolls
        // the saved deposit back; the returned serial is what sendEmailCode, validated and pay
        // look the deposit up by.
        sendDepostiEmail(table);
        return table.getSerial();
    }

    @Override
    public void sendEmailCode(CardSendEmailCodeEntity entity) throws ServiceException {
        // getCardUser throws not_permit or info_not_found before any code is generated, so a code
        // is mailed only to the holder of a card owned by the deposit's customer.
        CardMerchantUserTable user = getCardUser(financeDepositService.getBySerial(entity.getSerial()), entity.getCardNo());
        Map<String, String> map = new HashMap<>(2);
        // The generated code is stored once in the template map and the same value is passed to
        // emailService.sendCode, which lets validated check it later against the holder's email.
        map.put("V_CODE_V", GetRandom.getRandom(6));
        // The expiry shown in the mail is the request time plus five minutes, e.g. a request at
        // 10:00 shows 10:05; this line only sets the displayed text.
        map.put("V_EXPIRE_TIME_V", DateUtil.formatTime(DateUtil.operationMinute(entity.getTime(), 5)));
        SysEmailSendEntity email = new SysEmailSendEntity();
        email.setUsers(user.getEmail());
        email.setTemplateName("UCARD_PAY_EMAIL_CODE_SEND");
        email.setMap(map);
        email.setAddIp(entity.getIp());
        email.setAddTime(entity.getTime());
        emailService.sendCode(email, map.get("V_CODE_V"));
    }

    @Override
    public void validated(FinanceDepositUcardEntity entity) throws ServiceException {
        // Uses the same holder lookup as sendEmailCode, so a deposit that has left processing or
        // passed its pay time fails with not_permit even when the code is right.
        CardMerchantUserTable user = getCardUser(financeDepositService.getBySerial(entity.getSerial()), entity.getCardNo());
        emailService.validateCode(user.getEmail(), entity.getEmailCode());
    }

    @Override
    public BaseResultDto pay(FinanceDepositUcardEntity entity) throws Exception {
        FinanceDepositTable table = financeDepositService.getBySerial(entity.getSerial());
        UcardPayPropertyEntity property = getPayProperty(PAY_TYPE, UcardPayPropertyEntity.class);
        UcardCardTable card = ucardCardRepository.getByCardNo(entity.getCardNo());
        Map<String, String> map = new LinkedHashMap<>();
        // orderNo is serial_login, e.g. D123_5001; the gateway's notice returns it and
        // updateCallback receives it unchanged.
        map.put("orderNo", table.getSerial() + "_" + table.getLogin());
        map.put("uniqueId", card.getUniqueId());
        map.put("cardNo", card.getCardNo());
        // %.2f rounds the BigDecimal half-up to two decimals, e.g. 100.005 is sent as 100.01.
        map.put("amount", String.format("%.2f", table.getTransformAmount()));
        map.put("currency", table.getTransformCurrency());
        map.put("callbackUrl", property.getCallbackUrl());
        // post throws PayValidatedException unless the gateway answers code 0, so a rejected order
        // reaches the caller; the gateway's data is not used, and the deposit serial is returned.
        post(property.getBaseUrl() + property.getDepositUrl(), map);
        return BaseResultDto.success(table.getSerial());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto callback(UcardPayCallbackEntity callback) throws Exception {
        log.info(String.format("callback orderNo:%s,callback data:%s", callback.getOrderNo(), JSON.toJSONString(callback)));
        UcardPayPropertyEntity property = getPayProperty(PAY_TYPE, false, UcardPayPropertyEntity.class);
        // A notice that disagrees with the gateway's own record is answered with fail and changes
        // nothing; if the query itself is rejected, post throws instead.
        if (!confirmed(property.getBaseUrl() + property.getQueryUrl(), callback)) {
            return BaseResultDto.error("fail");
        }
        // The order number passed on is the serial_login value that pay sent, and the trade number
        // is the gateway's.
        financeDepositService.updateCallback(getFinanceDepositCallbackUpdateEntity(callback.getOrderNo(), callback.getTradeNo(), status(callback), callback));
        return BaseResultDto.success();
    }

    @Override
    public FinanceWithdrawUcardpayDto withdrawInfo(FinanceWithdrawInfoEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = getWithdraw(entity);
        FinanceWithdrawUcardpayDto dto = new FinanceWithdrawUcardpayDto();
        dto.setId(withdrawDto.getId());
        dto.setSerial(withdrawDto.getSerial());
        // The amount is cut rather than rounded to two decimals, e.g. 12.349 becomes 12.34,
        // matching what withdraw sends; a missing transform amount stays null.
        dto.setAmount(withdrawDto.getTransformAmount() == null ? null : withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN));
        // The withdrawal's bank card number serves as the ucard card number, the same field
        // withdraw looks the card up by.
        dto.setCardNo(withdrawDto.getBankCardNum());
        dto.setWithdrawUrl(getWithdrawChannel(REMIT_TYPE).getWithdrawUrl());
        dto.setPayType(REMIT_TYPE);
        return dto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String withdraw(FinanceWithdrawUcardpayEntity entity) throws Exception {
        FinanceWithdrawDto withdrawDto = getWithdraw(entity);
        UcardPayWithdrawPropertyEntity property = getWithdrawProperty(REMIT_TYPE, UcardPayWithdrawPropertyEntity.class);
        UcardCardTable card = ucardCardRepository.getByCardNo(withdrawDto.getBankCardNum());
        if (card == null) {
            throw new ServiceException("info_not_found");
        }
        // withdrawInfoType null or 1 means a customer withdrawal and anything else an agent's, the
        // same test getWithdraw uses; it decides both the callback URL and which service approves.
        boolean custom = entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("orderNo", withdrawDto.getSerial());
        map.put("uniqueId", card.getUniqueId());
        map.put("cardNo", card.getCardNo());
        // Truncated before formatting, so %.2f adds no rounding, e.g. 50.129 is sent as 50.12.
        map.put("amount", String.format("%.2f", withdrawDto.getTransformAmount().setScale(2, BigDecimal.ROUND_DOWN)));
        map.put("currency", withdrawDto.getTransformCurrency());
        map.put("callbackUrl", custom ? property.getCallbackUrl() : property.getAgentCallbackUrl());
        // If the gateway rejects the order, post throws here, before anything below is approved.
        post(property.getBaseUrl() + property.getWithdrawUrl(), map);
        FinanceWithdrawApproveChannelSubmitEntity submitEntity = new FinanceWithdrawApproveChannelSubmitEntity();
        // Submitted as passed, with REMIT_TYPE as the actual pay type; the final result arrives
        // later through withdrawCallback.
        submitEntity.setSubmitStatus(Constants.PASSED_STATUS);
        submitEntity.setId(entity.getId());
        submitEntity.setActualPayType(REMIT_TYPE);
        if (custom) {
            financeWithdrawService.approve(submitEntity);
        } else {
            financeAgentWithdrawService.approve(submitEntity);
        }
        // The method returns null, so callers get no serial or URL from it.
        return null;
    }

    /**
     * code 1: a customer's withdrawal, 2: an agent's.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto withdrawCallback(Integer code, UcardPayCallbackEntity entity) throws Exception {
        log.info(String.format("withdraw callback type:%d,data:%s", code, JSON.toJSONString(entity)));
        UcardPayWithdrawPropertyEntity property = getWithdrawProperty(REMIT_TYPE, UcardPayWithdrawPropertyEntity.class);
        // Same check as for deposits: the gateway is queried for the order, and the notice must
        // agree on status, trade number and amount.
        if (!confirmed(property.getBaseUrl() + property.getQueryUrl(), entity)) {
            return BaseResultDto.error("fail");
        }
        int status = status(entity);
        // A notice that is still processing is acknowledged without touching the withdrawal, so
        // only SUCCESS or FAIL reach approval.
        if (status == Constants.CALLBACE_PROCESSING_STATUS) {
            return BaseResultDto.success();
        }
        FinanceWithdrawApproveChannelEntity approveEntity = new FinanceWithdrawApproveChannelEntity();
        // Here orderNo is the plain withdrawal serial, because withdraw sends the serial with no
        // login suffix.
        approveEntity.setSerial(entity.getOrderNo());
        approveEntity.setChannelSerial(entity.getTradeNo());
        approveEntity.setCallbackStatus(status);
        // Code 1 looks the withdrawal up by serial to fill its id; any other code goes to the
        // agent service's channel method without an id.
        if (code.equals(1)) {
            approveEntity.setId(financeWithdrawService.getBySerial(entity.getOrderNo()).getId());
            financeWithdrawService.approve(approveEntity);
        } else {
            financeAgentWithdrawService.channel(approveEntity);
        }
        return BaseResultDto.success();
    }

    /**
     * The holder of the card, who must be the customer of a ucard deposit still open and within
     * its pay time.
     */
    private CardMerchantUserTable getCardUser(FinanceDepositTable table, String cardNo) throws ServiceException {
        // Rejects with not_permit unless the deposit has the ucard pay type, is still processing,
        // and the current time is not past addTime plus UCARD_PAY_TYPE_REMIT_PAY_TIME minutes.
        if (!PAY_TYPE.equals(table.getPayType()) || !Constants.CALLBACE_PROCESSING_STATUS.equals(table.getCallbackStatus())
                || new Date().after(DateUtil.operationMinute(table.getAddTime(), Constants.UCARD_PAY_TYPE_REMIT_PAY_TIME))) {
            throw new ServiceException("not_permit");
        }
        // A null card number, an unknown card, a card with no merchant user and a holder of
        // another customer all end as info_not_found.
        UcardCardTable card = cardNo == null ? null : ucardCardRepository.getByCardNo(cardNo);
        CardMerchantUserTable user = card == null ? null : cardMerchantUserRepository.getByUniqueId(card.getUniqueId());
        if (user == null || !table.getCustomId().equals(user.getCustomId())) {
            throw new ServiceException("info_not_found");
        }
        return user;
    }

    private FinanceWithdrawDto getWithdraw(FinanceWithdrawInfoEntity entity) throws Exception {
        // Shared by withdrawInfo and withdraw: null or 1 selects the customer withdrawal service,
        // any other type the agent one, and each loads a single record by id.
        if (entity.getWithdrawInfoType() == null || entity.getWithdrawInfoType().equals(1)) {
            return financeWithdrawService.searchSingle(entity.getId());
        }
        return financeAgentWithdrawService.searchSingle(entity.getId());
    }

    /**
     * Posts the order as JSON; the gateway answers {code, msg, data}, code 0 when accepted.
     */
    private JSONObject post(String url, Map<String, String> map) throws Exception {
        // The map goes to HttpUtil.post with no extra headers, and the raw reply is logged before
        // parsing.
        Connection.Response response = HttpUtil.post(url, null, map);
        log.info(String.format("url:%s,json:%s,body:%s", url, JSON.toJSONString(map), response.body()));
        JSONObject body = JSON.parseObject(response.body());
        // A null parse result or any code other than the string 0 raises PayValidatedException
        // with the gateway's msg, or with a generic message when msg is missing.
        if (body == null || !"0".equals(body.getString("code"))) {
            throw new PayValidatedException(body == null || body.getString("msg") == null
                    ? "Payment platform is abnormal, please try again later or contact customer service." : body.getString("msg"));
        }
        // data may be null even when code is 0; confirmed then treats the order as not confirmed.
        return body.getJSONObject("data");
    }

    /**
     * Whether the gateway's own record of the order agrees with the notice.
     */
    private boolean confirmed(String queryUrl, UcardPayCallbackEntity callback) throws Exception {
        // Only orderNo is sent; the data in the reply is the gateway's copy of that order.
        Map<String, String> map = new HashMap<>(2);
        map.put("orderNo", callback.getOrderNo());
        JSONObject order = post(queryUrl, map);
        // Status and tradeNo are compared as strings, and the amount numerically, so 10.5 in the
        // notice equals 10.50 from the gateway.
        return order != null && callback.getStatus().equals(order.getString("status"))
                && callback.getTradeNo().equals(order.getString("tradeNo"))
                && new BigDecimal(callback.getAmount()).compareTo(order.getBigDecimal("amount")) == 0;
    }

    private int status(UcardPayCallbackEntity callback) {
        // SUCCESS and FAIL map to their statuses; any other value, null included, counts as
        // processing.
        if ("SUCCESS".equals(callback.getStatus())) {
            return Constants.CALLBACE_SUCCESS_STATUS;
        }
        return "FAIL".equals(callback.getStatus()) ? Constants.CALLBACE_FAIL_STATUS : Constants.CALLBACE_PROCESSING_STATUS;
    }
}
