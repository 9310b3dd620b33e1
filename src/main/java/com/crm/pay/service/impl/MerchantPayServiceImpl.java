/*
 * Accepts merchant deposit (pay-in) and withdrawal (pay-out) requests, checks them, records them
 * and hands them to a payment channel, then reports each final result back to the merchant records
 * when a JMS message arrives. Every merchant-facing entry point runs the same gate in order:
 * merchant lookup by merId, the IP whitelist, and an MD5 signature over sorted key=value pairs
 * ending with the merchant's key; request-specific checks follow. Pay-in builds a finance deposit
 * and picks a pay service by channel code, while pay-out saves a finance bank withdrawal. Both
 * serialize the request, including the fixed rate and converted amount set on it, into the finance
 * record's extParam and name a callback queue; the two listeners parse that extParam back to work
 * out the amount reported to the merchant. Two query methods list the channels and pay types a
 * merchant may use, with the merchant's fixed rate overriding channel rates.
 */
package com.crm.pay.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.pay.constant.MerchantConstants;
import com.crm.pay.constant.MerchantFailEnum;
import com.crm.pay.dao.repository.SysReasonsRefusalRepository;
import com.crm.pay.dto.merchannel.MerchantPayByPayTypeDto;
import com.crm.pay.dto.merchannel.MerchantPayByRemitChannelDto;
import com.crm.pay.dto.merchannel.MerchantPayByRemittanceChannelDto;
import com.crm.pay.entity.merchant.MerchantPayInCallbackEntity;
import com.crm.pay.entity.merchant.MerchantPayInRequestEntity;
import com.crm.pay.entity.merchant.MerchantPayOutCallbackEntity;
import com.crm.pay.entity.merchant.MerchantPayOutCancelRequestEntity;
import com.crm.pay.entity.merchant.MerchantPayOutRequestEntity;
import com.crm.pay.entity.merchant.MerchantPayRemitChannelEntity;
import com.crm.pay.entity.merchant.MerchantPayRemittanceChannelEntity;
import com.crm.pay.service.AllLandPayService;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.CwgPayService;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.FlashPayService;
import com.crm.pay.service.HyPayService;
import com.crm.pay.service.IbitService;
import com.crm.pay.service.MerchantPayChannelBankService;
import com.crm.pay.service.MerchantPayCustomInfoService;
import com.crm.pay.service.MerchantPayDepositService;
import com.crm.pay.service.MerchantPayInfoService;
import com.crm.pay.service.MerchantPayRemitChannelService;
import com.crm.pay.service.MerchantPayRemittanceChannelService;
import com.crm.pay.service.MerchantPayRequestService;
import com.crm.pay.service.MerchantPayService;
import com.crm.pay.service.MerchantPayWithdrawService;
import com.crm.pay.service.NePayService;
import com.crm.pay.service.SysChannelBankService;
import com.crm.pay.service.SysRemitChannelService;
import com.crm.pay.service.SysRemittanceChannelService;
import com.crm.pay.service.UGatePayService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.merchant.pay.channel.bank.MerchantPayChannelBankDto;
import com.crm.rely.backend.core.dto.merchant.pay.info.MerchantPayInfoDto;
import com.crm.rely.backend.core.dto.merchant.pay.remit.MerchantPayRemitChannelDto;
import com.crm.rely.backend.core.dto.merchant.pay.remittance.channel.MerchantPayRemittanceChannelDto;
import com.crm.rely.backend.core.dto.system.remit.SysRemitChannelDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelDto;
import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankByChannelCodeDto;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositParameterEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawBankAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.custom.info.MerchantPayCustomInfoAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.deposit.MerchantPayDepositAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.request.MerchantPayRequestAddEntity;
import com.crm.rely.backend.core.entity.merchant.pay.withdraw.MerchantPayWithdrawAddEntity;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankByChannelCodeListEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelListEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelListEntity;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import com.crm.rely.backend.core.pojo.table.MerchantPayCustomInfoTable;
import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.GoogleAuthenticatorUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton whose only fields are injected collaborators and the static logger, so
 * concurrent requests share no per-request state through fields.
 */
@Service
public class MerchantPayServiceImpl implements MerchantPayService {

    private static final Logger log = LoggerFactory.getLogger(MerchantPayServiceImpl.class);

    /**
     * This field and the six pay-service fields after it are the pay-in targets;
     * switchPayInByChannel picks exactly one of them by the request's channel code.
     */
    @Autowired
    private HyPayService hyPayService;
    @Autowired
    private NePayService nePayService;
    @Autowired
    private AllLandPayService allLandPayService;

    @Autowired
    private FlashPayService flashPayService;

    @Autowired
    private UGatePayService uGatePayService;

    @Autowired
    private IbitService ibitService;

    @Autowired
    private CwgPayService cwgPayService;
    /**
     * Resolves the merchant's login to its customer record; deposit creation, withdrawal creation
     * and the remit channel query all depend on it.
     */
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private MerchantPayInfoService merchantPayInfoService;
    @Autowired
    private SysRemittanceChannelService sysRemittanceChannelService;
    @Autowired
    private SysRemitChannelService sysRemitChannelService;
    @Autowired
    private SysChannelBankService sysChannelBankService;
    @Autowired
    private MerchantPayRemittanceChannelService merchantPayRemittanceChannelService;
    @Autowired
    private MerchantPayRemitChannelService merchantPayRemitChannelService;
    @Autowired
    private MerchantPayChannelBankService merchantPayChannelBankService;
    @Autowired
    private MerchantPayDepositService merchantPayDepositService;
    @Autowired
    private MerchantPayWithdrawService merchantPayWithdrawService;
    @Autowired
    private MerchantPayRequestService merchantPayRequestService;
    @Autowired
    private MerchantPayCustomInfoService merchantPayCustomInfoService;
    /**
     * Receives every pay-out as a bank withdrawal record, and the result of its save is returned
     * to the merchant as the pay-out response.
     */
    @Autowired
    private FinanceWithdrawService financeWithdrawService;
    /**
     * Supplies refusal-reason text when a withdrawal's approve description holds a numeric reason
     * id.
     */
    @Autowired
    private SysReasonsRefusalRepository sysReasonsRefusalRepository;

    /**
     * Prints the MD5 digest of a fixed sample string laid out like generateSignature's input,
     * sorted key=value pairs joined by & and ending in key=, which lets MD5Util output be checked
     * by hand; none of the class's methods call it.
     */
    public static void main(String[] args){
        System.out.println(MD5Util.getMD5("amount=1000&bankBranchName=平安银行&bankCardNum=6200000000000000000&bankFront=https://merchant.example/upload/demo/1/sample.jpg&bankName=平安银行&bankUname=张三&channelCode=UGATE_PAY_TYPE_REMIT&extParam=&gaCode=183924&merId=10001&notifyUrl=http://merchant.example/api/project_investment/notify/pay&requestTime=2026-01-05 04:02:53&seqId=ASC1767585773&key=YOUR_SECRET_KEY"));
    }


    /**
     * Listens on the queue that createFinanceDepositEntity stores as the deposit's callbackMq; the
     * message is the JSON of a finance deposit row. Any exception rolls back this transaction and
     * propagates to the JMS listener container.
     */
    @Transactional(rollbackFor = Exception.class)
    @JmsListener(destination = "MERCHANT_PAY_REQUEST_TYPE_IN")
    public void callbackPayIn(String content) throws Exception {
        log.info("商户支付回调MERCHANT_PAY_REQUEST_TYPE_IN:{}", content);
        // A parse that yields null is logged and the message is dropped without any merchant
        // callback.
        FinanceDepositTable financeDepositTable = JSON.parseObject(content, FinanceDepositTable.class);
        if (financeDepositTable == null) {
            log.error("商户支付回调MERCHANT_PAY_REQUEST_TYPE_IN:{}", "数据转换错误");
            return;
        }
        // The finance row's extParam holds the JSON of the original MerchantPayInRequestEntity
        // written when the deposit was created, which gives back the merId and seqId that identify
        // the merchant's deposit.
        MerchantPayInRequestEntity merchantPayInRequestEntity = JSON.parseObject(financeDepositTable.getExtParam(), MerchantPayInRequestEntity.class);
        MerchantPayInCallbackEntity callbackEntity = new MerchantPayInCallbackEntity();
        callbackEntity.setId(financeDepositTable.getId());
        callbackEntity.setMerId(merchantPayInRequestEntity.getMerId());
        callbackEntity.setSeqId(merchantPayInRequestEntity.getSeqId());
        // Only callbackStatus 1 counts as success; null, 0 or any other value reports failure to
        // the merchant.
        if (financeDepositTable.getCallbackStatus() != null && financeDepositTable.getCallbackStatus() == 1)
            callbackEntity.setStatus(MerchantConstants.DEPOSIT_STATUS_SUCCESS);
        else
            callbackEntity.setStatus(MerchantConstants.DEPOSIT_STATUS_FAIL);
        // The channel-side serial of the finance row is passed on as the merchant serial.
        callbackEntity.setMerSerial(financeDepositTable.getSerial());
        //实际金额
        MerchantPayInRequestEntity requestEntity = null;
        if (!Strings.isNullOrEmpty(financeDepositTable.getExtParam())) {
            // The same extParam is parsed again to read fixedRate, fixedRateAmount and the
            // merchant's original amount.
            requestEntity = JSON.parseObject(financeDepositTable.getExtParam(), MerchantPayInRequestEntity.class);
        }
        BigDecimal amount = null;
        // With a fixed rate, if the channel's final converted amount equals the one stored at
        // request time, the merchant's original amount is reported unchanged; otherwise the
        // converted amount is divided by the rate and truncated to 2 places. Example: 100.50 at
        // rate 7.2 stored 724; a transformAmount of 724 reports 100.50, 720 reports 100.00, and
        // 725 reports 100.69. compareTo ignores scale, so 724.00 still matches 724.
        if (requestEntity.getFixedRate() != null && requestEntity.getFixedRateAmount() != null) {
            if (financeDepositTable.getTransformAmount().compareTo(requestEntity.getFixedRateAmount()) == 0) {
                amount = requestEntity.getAmount();
            } else {
                amount = financeDepositTable.getTransformAmount().divide(requestEntity.getFixedRate(), 2, BigDecimal.ROUND_DOWN);
            }
        }
        // Without a fixed rate, or when the rate branch set nothing, the finance row's own amount
        // is reported.
        if (amount == null) amount = financeDepositTable.getAmount();
        callbackEntity.setAmount(amount);
        callbackEntity.setModifyUser(financeDepositTable.getModifyUser());
        callbackEntity.setModifyTime(financeDepositTable.getModifyTime());
        // Hands the assembled status, amount and serial to the deposit service, which owns the
        // update and the merchant notification.
        merchantPayDepositService.callback(callbackEntity);

    }


    /**
     * Listens on the queue that switchPayOutByChannel stores as callbackMq; the message is the
     * JSON of a finance withdraw row, handled in a transaction rolled back on any exception.
     */
    @Transactional(rollbackFor = Exception.class)
    @JmsListener(destination = "MERCHANT_PAY_REQUEST_TYPE_OUT")
    public void callbackPayOut(String content) throws Exception {
        log.info("商户取款回调MERCHANT_PAY_REQUEST_TYPE_OUT:{}", content);
        FinanceWithdrawTable financeWithdrawTable = JSON.parseObject(content, FinanceWithdrawTable.class);
        if (financeWithdrawTable == null) {
            log.error("商户支付回调MERCHANT_PAY_REQUEST_TYPE_OUT:{}", "数据转换错误");
            return;
        }
        // extParam here is the JSON written by switchPayOutByChannel; only merId and seqId are
        // read through this parse.
        MerchantPayInRequestEntity merchantPayInRequestEntity = JSON.parseObject(financeWithdrawTable.getExtParam(), MerchantPayInRequestEntity.class);
        MerchantPayOutCallbackEntity callbackEntity = new MerchantPayOutCallbackEntity();
        callbackEntity.setId(financeWithdrawTable.getId());

        callbackEntity.setMerId(merchantPayInRequestEntity.getMerId());
        callbackEntity.setSeqId(merchantPayInRequestEntity.getSeqId());
        // The order of checks matters. A rejected or cancelled row reports FAIL or CANCEL whatever
        // its callbackStatus says. Otherwise a null or 0 callbackStatus means there is no final
        // channel result yet, so the message is ignored with no merchant callback. A value of 1 is
        // success and any other value is failure.
        if (Constants.REJECTED_STATUS.equals(financeWithdrawTable.getStatus())) {
            callbackEntity.setStatus(MerchantConstants.WITHING_STATUS_FAIL);
        } else if (Constants.CANCEL_STATUS.equals(financeWithdrawTable.getStatus())) {
            callbackEntity.setStatus(MerchantConstants.WITHING_STATUS_CANCEL);
        } else if (financeWithdrawTable.getCallbackStatus() == null || financeWithdrawTable.getCallbackStatus() == 0) {
            log.info("商户取款回调异常");
            return;
        } else if (financeWithdrawTable.getCallbackStatus() != 1) {
            callbackEntity.setStatus(MerchantConstants.WITHING_STATUS_FAIL);
        } else {
            callbackEntity.setStatus(MerchantConstants.WITHING_STATUS_SUCCESS);
        }

        // approveDesc holds either a numeric refusal-reason id or free text. A numeric id uses
        // that reason's content as the note, and the note stays unset if no such row exists. Text
        // makes parseLong throw, and the catch then uses the raw text. The catch also covers a
        // failing repository lookup, which falls back to the raw text in the same way.
        if (!Strings.isNullOrEmpty(financeWithdrawTable.getApproveDesc())) {
            try {
                Long reId = Long.parseLong(financeWithdrawTable.getApproveDesc());
                SysReasonsRefusalTable sysReasonsRefusalTable = sysReasonsRefusalRepository.getFirstById(reId);
                if (sysReasonsRefusalTable != null) {
                    callbackEntity.setNote(sysReasonsRefusalTable.getContent());
                }
            } catch (Exception e) {
                callbackEntity.setNote(financeWithdrawTable.getApproveDesc());
            }
        }
        //实际金额
        MerchantPayOutRequestEntity requestEntity = null;
        if (!Strings.isNullOrEmpty(financeWithdrawTable.getExtParam())) {
            requestEntity = JSON.parseObject(financeWithdrawTable.getExtParam(), MerchantPayOutRequestEntity.class);
        }
        BigDecimal amount = null;
        // This is the same rule as the deposit callback, but fixedRateAmount was rounded down at
        // request time. Example: 100.50 at 7.2 gives 723.6, stored as 723. A transformAmount of
        // 723 reports 100.50, and 730 reports 730 / 7.2 = 101.388…, truncated to 101.38.
        if (requestEntity.getFixedRate() != null && requestEntity.getFixedRateAmount() != null) {
            if (financeWithdrawTable.getTransformAmount().compareTo(requestEntity.getFixedRateAmount()) == 0) {
                amount = requestEntity.getAmount();
            } else {
                amount = financeWithdrawTable.getTransformAmount().divide(requestEntity.getFixedRate(), 2, BigDecimal.ROUND_DOWN);
            }
        }
        if (amount == null) amount = financeWithdrawTable.getAmount();
        callbackEntity.setAmount(amount);
        callbackEntity.setMerSerial(financeWithdrawTable.getSerial());
        callbackEntity.setModifyUser(financeWithdrawTable.getModifyUser());
        callbackEntity.setModifyTime(financeWithdrawTable.getModifyTime());
        // Passes status, note, amount and serial to the withdraw service, which owns the update
        // and the merchant notification.
        merchantPayWithdrawService.callback(callbackEntity);
    }

    /**
     * Lists the remittance channels the merchant may use for pay-in, after the same merchant,
     * whitelist and signature gate as payIn. Channels come from the system list filtered by the
     * merchant's assigned codes. An empty system result is returned as a channel-not-exist error
     * rather than as an empty success.
     */
    @Override
    public BaseResultDto<List<MerchantPayByRemittanceChannelDto>> getRemittanceChannelByMerchant(MerchantPayRemittanceChannelEntity entity) throws Exception {
        MerchantPayInfoDto merchantPayInfo = merchantPayInfoService.getById(entity.getMerId());
        if (merchantPayInfo == null) {
            return createErrorResult(MerchantFailEnum.MERCHANT_IS_NOT_EXIST);
        }
        if (!this.validateWhitelist(merchantPayInfo.getWhitelist(), entity.getIp())) {
            return createErrorResult(MerchantFailEnum.MERCHANT_IP_ERROR);
        }
        if (!this.validateSignature(entity, merchantPayInfo)) {
            return createErrorResult(MerchantFailEnum.MERCHANT_SIGN_ERROR);
        }
        List<String> channelCodes = merchantPayRemittanceChannelService.getChannelCodeListByMerId(merchantPayInfo.getId());
        SysRemittanceChannelListEntity sysRemittanceChannelListEntity = new SysRemittanceChannelListEntity();
        sysRemittanceChannelListEntity.setChannelCode(channelCodes);
        BaseResultDto<List<SysRemittanceChannelDto>> sysRemittanceChannelDtos = sysRemittanceChannelService.getAllList(sysRemittanceChannelListEntity);
        if (sysRemittanceChannelDtos.getData() == null || sysRemittanceChannelDtos.getData().isEmpty()) {
            return createErrorResult(MerchantFailEnum.MERCHANT_CHANNEL_IS_NOT_EXIST_ERROR);
        }
        // Map keyed by channel code holding the merchant's pay-type entries, queried with valid =
        // 1; convertToDto uses it to decide which pay types each channel shows and whether a
        // bank-based channel is listed at all.
        Map<String, List<MerchantPayChannelBankDto>> merchantPayChannelBankDtos = merchantPayChannelBankService.getChannelMapByMerIdAndValid(merchantPayInfo.getId(), 1);
        List<MerchantPayByRemittanceChannelDto> merchantPayByRemittanceChannelDtos = new ArrayList<>();
        for (SysRemittanceChannelDto sysRemittanceChannelDto: sysRemittanceChannelDtos.getData()) {
            MerchantPayByRemittanceChannelDto merchantPayByRemittanceChannelDto = this.convertToDto(sysRemittanceChannelDto, merchantPayChannelBankDtos, merchantPayInfo.getCountry());
            // 通道未配置可用的支付方式时跳过
            if (merchantPayByRemittanceChannelDto == null) {
                continue;
            }
            // The merchant's fixed rate replaces the channel rate and every pay-type rate in the
            // output. stripTrailingZeros().toPlainString() turns 7.2000 into "7.2" and 100.00 into
            // "100" instead of "1E+2".
            if (merchantPayInfo.getFixedRate() != null) {
                merchantPayByRemittanceChannelDto.setRate(merchantPayInfo.getFixedRate().stripTrailingZeros().toPlainString());
            }
            if (merchantPayInfo.getFixedRate() != null && merchantPayByRemittanceChannelDto.getPayTypes() != null) {
                for (MerchantPayByPayTypeDto payType: merchantPayByRemittanceChannelDto.getPayTypes()) {
                    payType.setRate(merchantPayInfo.getFixedRate().stripTrailingZeros().toPlainString());
                }
            }
            // Channels for which convertToDto returned null are left out, so the list may end up
            // empty and still be returned as success.
            merchantPayByRemittanceChannelDtos.add(merchantPayByRemittanceChannelDto);
        }
        if (merchantPayByRemittanceChannelDtos == null) {
            return BaseResultDto.success();
        }
        return BaseResultDto.success(merchantPayByRemittanceChannelDtos);
    }

    /**
     * Lists the remit channels the merchant may use for pay-out, after the same gate. The system
     * query is additionally narrowed by the customer id of the merchant's login when that login
     * resolves; otherwise only the channel codes filter it.
     */
    @Override
    public BaseResultDto<List<MerchantPayByRemitChannelDto>> getRemitChannelByMerchant(MerchantPayRemitChannelEntity entity) throws Exception {
        MerchantPayInfoDto merchantPayInfo = merchantPayInfoService.getById(entity.getMerId());
        if (merchantPayInfo == null) {
            return createErrorResult(MerchantFailEnum.MERCHANT_IS_NOT_EXIST);
        }
        if (!this.validateWhitelist(merchantPayInfo.getWhitelist(), entity.getIp())) {
            return createErrorResult(MerchantFailEnum.MERCHANT_IP_ERROR);
        }
        if (!this.validateSignature(entity, merchantPayInfo)) {
            return createErrorResult(MerchantFailEnum.MERCHANT_SIGN_ERROR);
        }
        List<String> channelCodes = merchantPayRemitChannelService.getChannelCodeListByMerId(merchantPayInfo.getId());
        CustomLoginTable customLoginTable = customLoginService.getByLogin(merchantPayInfo.getLogin());
        SysRemitChannelListEntity sysRemitChannelListEntity = new SysRemitChannelListEntity();
        sysRemitChannelListEntity.setChannelCode(channelCodes);
        if (customLoginTable != null) {
            sysRemitChannelListEntity.setCId(customLoginTable.getCId());
        }
        // An empty system result becomes a channel-not-exist error, matching the remittance query.
        BaseResultDto<List<SysRemitChannelDto>> sysRemittanceChannelDtos = sysRemitChannelService.getAllList(sysRemitChannelListEntity);
        if (sysRemittanceChannelDtos.getData() == null || sysRemittanceChannelDtos.getData().isEmpty()) {
            return createErrorResult(MerchantFailEnum.MERCHANT_CHANNEL_IS_NOT_EXIST_ERROR);
        }
        Map<String, List<MerchantPayChannelBankDto>> merchantPayChannelBankDtos = merchantPayChannelBankService.getChannelMapByMerIdAndValid(merchantPayInfo.getId(), 1);
        List<MerchantPayByRemitChannelDto> merchantPayByRemitChannelDtos = new ArrayList<>();
        for (SysRemitChannelDto sysRemittanceChannelDto: sysRemittanceChannelDtos.getData()) {
            MerchantPayByRemitChannelDto merchantPayByRemitChannelDto = this.convertToDto(sysRemittanceChannelDto, merchantPayChannelBankDtos, merchantPayInfo.getCountry());
            // 通道未配置可用的支付方式时跳过
            if (merchantPayByRemitChannelDto == null) {
                continue;
            }
            if (merchantPayInfo.getFixedRate() != null) {
                merchantPayByRemitChannelDto.setRate(merchantPayInfo.getFixedRate().stripTrailingZeros().toPlainString());
            }
            if (merchantPayInfo.getFixedRate() != null && merchantPayByRemitChannelDto.getPayTypes() != null) {
                for (MerchantPayByPayTypeDto payType: merchantPayByRemitChannelDto.getPayTypes()) {
                    payType.setRate(merchantPayInfo.getFixedRate().stripTrailingZeros().toPlainString());
                }
            }
            merchantPayByRemitChannelDtos.add(merchantPayByRemitChannelDto);
        }
        return BaseResultDto.success(merchantPayByRemitChannelDtos);
    }
    /**
     * Builds one channel entry, rendering amounts and rate as plain strings with null kept as
     * null. For a channel with bankValid 1, pay types are required, and it returns null, so the
     * caller skips the channel, when the map is null, when the merchant has no valid pay type
     * under this channel code, or when the system has none of those codes for the channel in the
     * merchant's country. A channel with any other bankValid is returned without a pay-type list.
     */
    private MerchantPayByRemittanceChannelDto convertToDto(SysRemittanceChannelDto sysRemittanceChannelDto, Map<String, List<MerchantPayChannelBankDto>> merchantPayChannelBankDtos, String country) throws Exception {
        MerchantPayByRemittanceChannelDto merchantPayByRemittanceChannelDto = new MerchantPayByRemittanceChannelDto();
        merchantPayByRemittanceChannelDto.setChannelCode(sysRemittanceChannelDto.getCode());
        merchantPayByRemittanceChannelDto.setChannelName(sysRemittanceChannelDto.getName());
        merchantPayByRemittanceChannelDto.setIcon(sysRemittanceChannelDto.getIcon());
        merchantPayByRemittanceChannelDto.setCurrency((sysRemittanceChannelDto.getCurrency()));
        merchantPayByRemittanceChannelDto.setExpire(sysRemittanceChannelDto.getExpire());
        merchantPayByRemittanceChannelDto.setMinAmount(sysRemittanceChannelDto.getMinAmount() == null ? null: sysRemittanceChannelDto.getMinAmount().stripTrailingZeros().toPlainString());
        merchantPayByRemittanceChannelDto.setMaxAmount(sysRemittanceChannelDto.getMaxAmount() == null ? null: sysRemittanceChannelDto.getMaxAmount().stripTrailingZeros().toPlainString());
        merchantPayByRemittanceChannelDto.setRate(sysRemittanceChannelDto.getRate() == null ? null: sysRemittanceChannelDto.getRate().stripTrailingZeros().toPlainString());
        if (sysRemittanceChannelDto.getBankValid() != null && sysRemittanceChannelDto.getBankValid().equals(1)) {
            if (merchantPayChannelBankDtos == null) {
                return null;
            }
            List<MerchantPayChannelBankDto> payTypes = merchantPayChannelBankDtos.get(sysRemittanceChannelDto.getCode());
            if (payTypes == null || payTypes.isEmpty()) {
                return null;
            }
            // The merchant's configured codes restrict the system lookup, so only pay types that
            // are both assigned to the merchant and defined for the channel appear.
            List<String> payTypeCodes = new ArrayList<>();
            for (MerchantPayChannelBankDto payType: payTypes) {
                payTypeCodes.add(payType.getCode());
            }
            SysChannelBankByChannelCodeListEntity sysChannelBankByChannelCodeListEntity = new SysChannelBankByChannelCodeListEntity();
            sysChannelBankByChannelCodeListEntity.setChannelCode(sysRemittanceChannelDto.getCode());
            sysChannelBankByChannelCodeListEntity.setBankCodes(payTypeCodes);
            // Country narrows the system pay types to those for the merchant's country.
            sysChannelBankByChannelCodeListEntity.setCountry(country);
            BaseResultDto<List<SysChannelBankByChannelCodeDto>> sysChannelBankByChannelCodeDtos = sysChannelBankService.getAllByChannelCode(sysChannelBankByChannelCodeListEntity);
            if (sysChannelBankByChannelCodeDtos == null || sysChannelBankByChannelCodeDtos.getData() == null || sysChannelBankByChannelCodeDtos.getData().isEmpty()) {
                return null;
            }
            List<MerchantPayByPayTypeDto> merchantPayByPayTypeDtos = new ArrayList<>();
            // Each system pay type becomes one entry whose rate and limits are plain strings; the
            // caller may later overwrite the rate with the merchant's fixed rate.
            for (SysChannelBankByChannelCodeDto sysChannelBankByChannelCodeDto: sysChannelBankByChannelCodeDtos.getData()) {
                MerchantPayByPayTypeDto merchantPayChannelBankDto = new MerchantPayByPayTypeDto();
                merchantPayChannelBankDto.setPayType(sysChannelBankByChannelCodeDto.getCode());
                merchantPayChannelBankDto.setPayName(sysChannelBankByChannelCodeDto.getName());
                merchantPayChannelBankDto.setCurrency(sysChannelBankByChannelCodeDto.getCurrency());
                merchantPayChannelBankDto.setRate(sysChannelBankByChannelCodeDto.getRate() == null ? null: sysChannelBankByChannelCodeDto.getRate().stripTrailingZeros().toPlainString());
                merchantPayChannelBankDto.setMinAmount(sysChannelBankByChannelCodeDto.getMinAmount() == null ? null: sysChannelBankByChannelCodeDto.getMinAmount().stripTrailingZeros().toPlainString());
                merchantPayChannelBankDto.setMaxAmount(sysChannelBankByChannelCodeDto.getMaxAmount() == null ? null: sysChannelBankByChannelCodeDto.getMaxAmount().stripTrailingZeros().toPlainString());
                merchantPayByPayTypeDtos.add(merchantPayChannelBankDto);
            }
            merchantPayByRemittanceChannelDto.setPayTypes(merchantPayByPayTypeDtos);
        }
        return merchantPayByRemittanceChannelDto;
    }

    /**
     * Remit-channel counterpart of the remittance conversion with the same skip rules; it copies
     * no expire value because only the remittance version sets one.
     */
    private MerchantPayByRemitChannelDto convertToDto(SysRemitChannelDto sysRemitChannelDto, Map<String, List<MerchantPayChannelBankDto>> merchantPayChannelBankDtos, String country) throws Exception {
        MerchantPayByRemitChannelDto merchantPayByRemitChannelDto = new MerchantPayByRemitChannelDto();
        merchantPayByRemitChannelDto.setChannelCode(sysRemitChannelDto.getCode());
        merchantPayByRemitChannelDto.setChannelName(sysRemitChannelDto.getName());
        merchantPayByRemitChannelDto.setIcon(sysRemitChannelDto.getIcon());
        merchantPayByRemitChannelDto.setCurrency((sysRemitChannelDto.getCurrency()));
        merchantPayByRemitChannelDto.setMinAmount(sysRemitChannelDto.getMinAmount() == null ? null: sysRemitChannelDto.getMinAmount().stripTrailingZeros().toPlainString());
        merchantPayByRemitChannelDto.setMaxAmount(sysRemitChannelDto.getMaxAmount() == null ? null: sysRemitChannelDto.getMaxAmount().stripTrailingZeros().toPlainString());
        merchantPayByRemitChannelDto.setRate(sysRemitChannelDto.getRate() == null ? null: sysRemitChannelDto.getRate().stripTrailingZeros().toPlainString());
        // A pay-type list is required only when bankValid is 1; each early return of null drops
        // the channel from the merchant's list.
        if (sysRemitChannelDto.getBankValid() != null && sysRemitChannelDto.getBankValid().equals(1)) {
            if (merchantPayChannelBankDtos == null) {
                return null;
            }
            List<MerchantPayChannelBankDto> payTypes = merchantPayChannelBankDtos.get(sysRemitChannelDto.getCode());
            if (payTypes == null || payTypes.isEmpty()) {
                return null;
            }
            List<String> payTypeCodes = new ArrayList<>();
            for (MerchantPayChannelBankDto payType: payTypes) {
                payTypeCodes.add(payType.getCode());
            }
            SysChannelBankByChannelCodeListEntity sysChannelBankByChannelCodeListEntity = new SysChannelBankByChannelCodeListEntity();
            sysChannelBankByChannelCodeListEntity.setChannelCode(sysRemitChannelDto.getCode());
            sysChannelBankByChannelCodeListEntity.setBankCodes(payTypeCodes);
            sysChannelBankByChannelCodeListEntity.setCountry(country);
            BaseResultDto<List<SysChannelBankByChannelCodeDto>> sysChannelBankByChannelCodeDtos = sysChannelBankService.getAllByChannelCode(sysChannelBankByChannelCodeListEntity);
            if (sysChannelBankByChannelCodeDtos == null || sysChannelBankByChannelCodeDtos.getData() == null || sysChannelBankByChannelCodeDtos.getData().isEmpty()) {
                return null;
            }
            List<MerchantPayByPayTypeDto> merchantPayByPayTypeDtos = new ArrayList<>();
            for (SysChannelBankByChannelCodeDto sysChannelBankByChannelCodeDto: sysChannelBankByChannelCodeDtos.getData()) {
                MerchantPayByPayTypeDto merchantPayChannelBankDto = new MerchantPayByPayTypeDto();
                merchantPayChannelBankDto.setPayType(sysChannelBankByChannelCodeDto.getCode());
                merchantPayChannelBankDto.setPayName(sysChannelBankByChannelCodeDto.getName());
                merchantPayChannelBankDto.setCurrency(sysChannelBankByChannelCodeDto.getCurrency());
                merchantPayChannelBankDto.setCurrency(sysChannelBankByChannelCodeDto.getCurrency());
                merchantPayChannelBankDto.setRate(sysChannelBankByChannelCodeDto.getRate() == null ? null: sysChannelBankByChannelCodeDto.getRate().stripTrailingZeros().toPlainString());
                merchantPayChannelBankDto.setMinAmount(sysChannelBankByChannelCodeDto.getMinAmount() == null ? null: sysChannelBankByChannelCodeDto.getMinAmount().stripTrailingZeros().toPlainString());
                merchantPayChannelBankDto.setMaxAmount(sysChannelBankByChannelCodeDto.getMaxAmount() == null ? null: sysChannelBankByChannelCodeDto.getMaxAmount().stripTrailingZeros().toPlainString());
                merchantPayByPayTypeDtos.add(merchantPayChannelBankDto);
            }
            merchantPayByRemitChannelDto.setPayTypes(merchantPayByPayTypeDtos);
        }
        return merchantPayByRemitChannelDto;
    }

    /**
     * Every early rejection returns an error result instead of throwing, so the transaction
     * commits with nothing written. The steps after the checks save the merchant deposit, create
     * the finance deposit through the chosen pay service, and log the request and response, all in
     * one transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto payIn(MerchantPayInRequestEntity entity) throws Exception {
        // 1. 验证商户信息
        MerchantPayInfoDto merchantPayInfo = merchantPayInfoService.getById(entity.getMerId());
        if (merchantPayInfo == null) {
            return createErrorResult(MerchantFailEnum.MERCHANT_IS_NOT_EXIST);
        }
        // 2. 验证IP白名单
        if (!this.validateWhitelist(merchantPayInfo.getWhitelist(), entity.getIp())){
            return createErrorResult(MerchantFailEnum.MERCHANT_IP_ERROR);
        }

        // 3. 验证签名
        if (!validateSignature(entity, merchantPayInfo)) {
            return createErrorResult(MerchantFailEnum.MERCHANT_SIGN_ERROR);
        }
        // Refuses a new deposit while the merchant already has a pending one for the same
        // customer; the request's phone is the customer key passed to this check.
        if (merchantPayDepositService.isPayWaitByMerIdAndEmail(entity.getMerId(), entity.getPhone())) {
            return createErrorResult(MerchantFailEnum.MERCHANT_PAY_SUCCESS_ERROR);
        }

        // seqId must be unique per merchant among deposits, and a repeat is rejected before
        // anything is saved.
        if (merchantPayDepositService.isExistByMerIdAndSepId(entity.getMerId(), entity.getSeqId())) {
            return createErrorResult(MerchantFailEnum.MERCHANT_CHANNEL_SEP_IS_EXIST_ERROR);
        }

        // 5. 检查支付通道是否开启
        if (!isPayInChannelOpen(entity.getMerId(), entity.getChannelCode(), entity.getPayType())) {
            // All channel and pay-type failures surface as this single error; only
            // isPayInChannelOpen's log says which check failed.
            return createErrorResult(MerchantFailEnum.MERCHANT_PAY_TYPE_IS_NOT_EXIST);
        }
        // 6. 保存商户信息
        this.saveMerchantDeposit(entity);
        // The merchant deposit is saved before the channel call. An unknown channel code therefore
        // returns an error result while keeping the pending record and the request log. An
        // exception from the channel rolls the transaction back and skips saveRequestAndResponse.
        BaseResultDto resultDto = switchPayInByChannel(entity, merchantPayInfo);
        this.saveRequestAndResponse(entity, resultDto);
        return resultDto;
    }

    /**
     * Runs the same gate as payIn plus a one-time authenticator code checked against the
     * merchant's access key. The gaCode is therefore both part of the signed string and verified
     * separately. Every check failure returns an error result without writing anything.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto payOut(MerchantPayOutRequestEntity entity) throws Exception {
        // 1. 验证商户信息
        MerchantPayInfoDto merchantPayInfo = merchantPayInfoService.getById(entity.getMerId());
        if (merchantPayInfo == null) {
            return createErrorResult(MerchantFailEnum.MERCHANT_IS_NOT_EXIST);
        }
        // 2. 验证IP白名单
        if (!this.validateWhitelist(merchantPayInfo.getWhitelist(), entity.getIp())){
            return createErrorResult(MerchantFailEnum.MERCHANT_IP_ERROR);
        }

        // 3. 验证签名
        if (!validateSignature(entity, merchantPayInfo)) {
            return createErrorResult(MerchantFailEnum.MERCHANT_SIGN_ERROR);
        }
        if (!GoogleAuthenticatorUtil.verifyCode(merchantPayInfo.getAccessKey(), entity.getGaCode())) {
            return createErrorResult(MerchantFailEnum.MERCHANT_REQUEST_GA_CODE_ERROR);
        }
        // seqId must be unique per merchant among withdrawals.
        if (merchantPayWithdrawService.isExistByMerIdAndSepId(entity.getMerId(), entity.getSeqId())) {
            return createErrorResult(MerchantFailEnum.MERCHANT_CHANNEL_SEP_IS_EXIST_ERROR);
        }
        // Besides checking, isPayOutChannelOpen writes the system channel's type onto the request,
        // and switchPayOutByChannel copies that type into the withdrawal, so this check must run
        // first.
        if (!isPayOutChannelOpen(entity)) {
            return createErrorResult(MerchantFailEnum.MERCHANT_PAY_TYPE_IS_NOT_EXIST);
        }
        // The merchant withdrawal is saved before the finance withdrawal so that both belong to
        // the same transaction.
        this.saveMerchantWithdraw(entity);
        BaseResultDto resultDto = null;
        try {
            // On failure the request JSON and message are logged and rethrown as a
            // ServiceException carrying only the message, so the transaction rolls back and no
            // request or response log is written.
            resultDto = switchPayOutByChannel(entity, merchantPayInfo);
        } catch (Exception e) {
            log.error("payOut error:" + e.getMessage(), e);
            log.info("RequestAndResponse,Request:{},Response:{}", JSON.toJSONString(entity), e.getMessage());
            throw ServiceException.exception(e.getMessage());
        }
        this.saveRequestAndResponse(entity, resultDto);
        return resultDto;
    }

    @Override
    public BaseResultDto payOutCancel(MerchantPayOutCancelRequestEntity entity) throws Exception {
        return null;
    }

    /**
     * The rate is set on the request before createFinanceDepositEntity serializes it into
     * extParam, which is how callbackPayIn later sees the rate and fixedRateAmount.
     * fixedRateAmount is the amount times the rate rounded up to whole units, for example 100.50 ×
     * 7.2 = 723.6 → 724.
     */
    private BaseResultDto switchPayInByChannel(MerchantPayInRequestEntity entity, MerchantPayInfoDto merchantPayInfo) throws Exception {
        entity.setFixedRate(merchantPayInfo.getFixedRate());
        if (merchantPayInfo.getFixedRate() != null) {
            entity.setFixedRateAmount(entity.getAmount().multiply(merchantPayInfo.getFixedRate()).setScale(0, BigDecimal.ROUND_UP));
        }
        //创建充值记录
        FinanceMerchantDepositAddEntity financeDepositEntity = this.createFinanceDepositEntity(merchantPayInfo.getLogin(), entity.getAmount(), entity.getPayType(), entity.getChannelCode(), null, entity);
        // The call above passes the request's pay type into the bankCode parameter and its channel
        // code into the payType parameter, along with null parameters, so its optional copying
        // block is skipped; name, contact data and client IP are set here from the request
        // instead.
        financeDepositEntity.setName(entity.getName());
        financeDepositEntity.setPhone(entity.getPhone());
        financeDepositEntity.setEmail(entity.getEmail());
        financeDepositEntity.setIp(entity.getClientIp());
        financeDepositEntity.setFixedRate(merchantPayInfo.getFixedRate());
        // transformAmount starts equal to fixedRateAmount; callbackPayIn compares the channel's
        // final transformAmount with the fixedRateAmount in extParam to choose between the
        // original amount and a back-converted one.
        if (merchantPayInfo.getFixedRate() != null) {
            financeDepositEntity.setFixedRateAmount(entity.getAmount().multiply(merchantPayInfo.getFixedRate()).setScale(0, BigDecimal.ROUND_UP));
            financeDepositEntity.setTransformAmount(financeDepositEntity.getFixedRateAmount());
        }

        // Save customer info
        MerchantPayCustomInfoAddEntity merchantPayCustomInfoAddEntity = new MerchantPayCustomInfoAddEntity();
        // A customer-info row is saved for each deposit, and any failure of that save is swallowed
        // so the payment can continue.
        merchantPayCustomInfoAddEntity.setMerId(entity.getMerId());
        merchantPayCustomInfoAddEntity.setPhone(entity.getPhone());
        merchantPayCustomInfoAddEntity.setEmail(entity.getEmail());
        merchantPayCustomInfoAddEntity.setName(entity.getName());
        MerchantPayCustomInfoTable merchantPayCustomInfoTable;
        merchantPayCustomInfoTable = null;
        try {
            merchantPayCustomInfoTable = merchantPayCustomInfoService.save(merchantPayCustomInfoAddEntity);
        } catch (Exception e) {
            merchantPayCustomInfoTable = null;
        }
        // A saved row gives a merchant customer id of "HC" plus its id, for example id 42 gives
        // "HC42". Otherwise a random UUID is used so the deposit still carries an id.
        if (merchantPayCustomInfoTable != null) {
            financeDepositEntity.setMerCustomId("HC" + merchantPayCustomInfoTable.getId());
        } else {
            financeDepositEntity.setMerCustomId(UUIDUtil.getUUID());

        }
        // 6. 调用支付服务
        try {
            BaseResultDto resultDto;
            // 根据支付类型调用相应的支付服务
            switch (entity.getChannelCode()) {
                case "HY_PAY_KEY_HC":
                    resultDto = BaseResultDto.success("success", hyPayService.pay(financeDepositEntity));
                    break;
                case "NE_PAY_KEY_HC":
                    resultDto = BaseResultDto.success("success", nePayService.pay(financeDepositEntity));
                    break;
                case "UGATE_PAY_KEY_HC":
                    resultDto = BaseResultDto.success("success", uGatePayService.pay(financeDepositEntity));
                    break;
                case "ALLLAND_PAY_KEY_HC":
                    resultDto = BaseResultDto.success("success", allLandPayService.pay(financeDepositEntity));
                    break;
                case "FLASH_PAY_KEY_HC":
                    resultDto = BaseResultDto.success("success", flashPayService.pay(financeDepositEntity));
                    break;
                case "IBIT_PAY_TYPE_HC":
                    resultDto = BaseResultDto.success("success", ibitService.pay(financeDepositEntity));
                    break;
                case "CWG_PAY_KEY_HC":
                    resultDto = BaseResultDto.success("success", cwgPayService.pay(financeDepositEntity));
                    break;
                default:
                    resultDto = createErrorResult(MerchantFailEnum.MERCHANT_CHANNEL_IS_NOT_EXIST_ERROR);
                    break;
            }
            return resultDto;

        } catch (Exception e) {
            log.error("Merchant payment processing error", e);
            throw ServiceException.exception(e.getMessage());
        }

    }

    /**
     * Builds a bank withdrawal for the merchant's customer from the request and saves it through
     * financeWithdrawService, returning that save's result. payOut calls it directly on this,
     * bypassing the Spring proxy, so this annotation opens no separate transaction and the work
     * joins payOut's transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto switchPayOutByChannel(MerchantPayOutRequestEntity entity, MerchantPayInfoDto merchantPayInfo) throws Exception {

        CustomLoginTable loginTable = customLoginService.getByLogin(merchantPayInfo.getLogin());

        // A merchant login with no customer record throws, which rolls back the merchant
        // withdrawal that payOut saved just before.
        if (loginTable == null) {
            throw new ServiceException("用户不存在");
        }


        FinanceWithdrawBankAddEntity financeWithdrawBaseAddEntity = new FinanceWithdrawBankAddEntity();
        financeWithdrawBaseAddEntity.setCId(loginTable.getCId());
        financeWithdrawBaseAddEntity.setCustomId(loginTable.getCustomId());
        financeWithdrawBaseAddEntity.setAmount(entity.getAmount());
        financeWithdrawBaseAddEntity.setLogin(merchantPayInfo.getLogin());
        financeWithdrawBaseAddEntity.setAddTime(new Date());
        // The bank code is the pay type, falling back to the channel code when no pay type was
        // sent, while the payType field always carries the channel code.
        financeWithdrawBaseAddEntity.setBankCode(Strings.isNullOrEmpty(entity.getPayType()) ? entity.getChannelCode() : entity.getPayType());
        financeWithdrawBaseAddEntity.setPayType(entity.getChannelCode());
        financeWithdrawBaseAddEntity.setBankCardNum(entity.getBankCardNum());
        financeWithdrawBaseAddEntity.setBankName(entity.getBankName());
        financeWithdrawBaseAddEntity.setBankBranchName(entity.getBankBranchName());
        financeWithdrawBaseAddEntity.setBankFront(entity.getBankFront());
        financeWithdrawBaseAddEntity.setBankUname(entity.getBankUname());
        financeWithdrawBaseAddEntity.setChannelType(entity.getChannelType());
        // This queue name is the destination callbackPayOut listens on.
        financeWithdrawBaseAddEntity.setCallbackMq("MERCHANT_PAY_REQUEST_TYPE_OUT");
        // The rate goes onto the request before it is serialized below. Unlike pay-in, the
        // converted amount is rounded down: 100.50 × 7.2 = 723.6 → 723.
        entity.setFixedRate(merchantPayInfo.getFixedRate());
        financeWithdrawBaseAddEntity.setFixedRate(merchantPayInfo.getFixedRate());
        if (merchantPayInfo.getFixedRate() != null) {
            entity.setFixedRateAmount(entity.getAmount().multiply(merchantPayInfo.getFixedRate()).setScale(0, BigDecimal.ROUND_DOWN));
            financeWithdrawBaseAddEntity.setFixedRateAmount(entity.getFixedRateAmount());
        }
        // extParam is the whole request entity as it stands now, including the fixedRate,
        // fixedRateAmount and channelType written during processing; callbackPayOut reads merId,
        // seqId and the rate fields back from it.
        financeWithdrawBaseAddEntity.setExtParam(JSON.toJSONString(entity));
        BaseResultDto resultDto = financeWithdrawService.save(financeWithdrawBaseAddEntity);
        return resultDto;
    }

    /**
     * Writes one request and response pair keyed by merId and seqId. The request JSON reflects the
     * entity after processing changed it, so it includes the fixed-rate fields.
     */
    private void saveRequestAndResponse(MerchantPayInRequestEntity entity, BaseResultDto resultDto) {
        String requestBody = JSON.toJSONString(entity);
        String responseBody = JSON.toJSONString(resultDto);
        MerchantPayRequestAddEntity  merchantPayRequestAddEntity = new MerchantPayRequestAddEntity();
        merchantPayRequestAddEntity.setMerId(entity.getMerId());
        merchantPayRequestAddEntity.setSeqId(entity.getSeqId());
        merchantPayRequestAddEntity.setRequestBody(requestBody);
        merchantPayRequestAddEntity.setResponseBody(responseBody);
        merchantPayRequestService.add(merchantPayRequestAddEntity);
    }

    /**
     * Pay-out counterpart, reached only when switchPayOutByChannel returned without throwing.
     */
    private void saveRequestAndResponse(MerchantPayOutRequestEntity entity, BaseResultDto resultDto) {
        String requestBody = JSON.toJSONString(entity);
        String responseBody = JSON.toJSONString(resultDto);
        MerchantPayRequestAddEntity  merchantPayRequestAddEntity = new MerchantPayRequestAddEntity();
        merchantPayRequestAddEntity.setMerId(entity.getMerId());
        merchantPayRequestAddEntity.setSeqId(entity.getSeqId());
        merchantPayRequestAddEntity.setRequestBody(requestBody);
        merchantPayRequestAddEntity.setResponseBody(responseBody);
        merchantPayRequestService.add(merchantPayRequestAddEntity);
    }

    /**
     * 保存商户支付订单
     */
    private void saveMerchantDeposit(MerchantPayInRequestEntity entity) {
        // The merchant deposit starts pending with callbackStatus and callbackNumber both 0. It
        // stores the merchant's own extParam and notifyUrl, whereas the finance deposit's extParam
        // holds the full request JSON.
        MerchantPayDepositAddEntity merchantPayDepositAddEntity = new MerchantPayDepositAddEntity();
        merchantPayDepositAddEntity.setMerId(entity.getMerId());
        merchantPayDepositAddEntity.setSeqId(entity.getSeqId());
        merchantPayDepositAddEntity.setAmount(entity.getAmount());
        merchantPayDepositAddEntity.setEmail(entity.getPhone());
        merchantPayDepositAddEntity.setNotifyUrl(entity.getNotifyUrl());
        merchantPayDepositAddEntity.setChannelCode(entity.getChannelCode());
        merchantPayDepositAddEntity.setPayType(entity.getPayType());
        merchantPayDepositAddEntity.setExtParam(entity.getExtParam());
        merchantPayDepositAddEntity.setCallbackStatus(0);
        merchantPayDepositAddEntity.setCallbackNumber(0);
        merchantPayDepositAddEntity.setStatus(MerchantConstants.DEPOSIT_STATUS_WAIT);
        merchantPayDepositService.add(merchantPayDepositAddEntity);
    }

    /**
     * 保存商户取款订单
     */
    private void saveMerchantWithdraw(MerchantPayOutRequestEntity entity) {
        // The merchant withdrawal starts pending with zero callback attempts and keeps the
        // merchant's own extParam and notifyUrl for the later callback.
        MerchantPayWithdrawAddEntity merchantPayWithdrawAddEntity = new MerchantPayWithdrawAddEntity();
        merchantPayWithdrawAddEntity.setMerId(entity.getMerId());
        merchantPayWithdrawAddEntity.setSeqId(entity.getSeqId());
        merchantPayWithdrawAddEntity.setAmount(entity.getAmount());
        merchantPayWithdrawAddEntity.setNotifyUrl(entity.getNotifyUrl());
        merchantPayWithdrawAddEntity.setChannelCode(entity.getChannelCode());
        merchantPayWithdrawAddEntity.setPayType(entity.getPayType());
        merchantPayWithdrawAddEntity.setExtParam(entity.getExtParam());
        merchantPayWithdrawAddEntity.setCallbackStatus(0);
        merchantPayWithdrawAddEntity.setCallbackNumber(0);
        merchantPayWithdrawAddEntity.setStatus(MerchantConstants.WITHING_STATUS_WAIT);
        merchantPayWithdrawService.add(merchantPayWithdrawAddEntity);
    }

    /**
     * 检查支付通道是否开启
     * <p>
     * 检查商户是否拥有该支付通道的权限
     * 检查系统是否开启该支付通道
     * 检查系统是否开启该支付方式
     *
     * @param merId       商户ID
     * @param channelCode 通道编码
     * @param payType     支付方式
     * @return true-通道可用,false-通道不可用
     */
    private boolean isPayInChannelOpen(Long merId, String channelCode, String payType) throws ServiceException {

        // 1. 检查商户是否拥有该支付通道的权限
        MerchantPayRemittanceChannelDto merchantPayRemittanceChannel = merchantPayRemittanceChannelService.getByMerIdAndChannelCode(merId, channelCode);
        // Each failing check logs its reason and returns false, and the checks stop at the first
        // failure. A getVaild() or getValid() of 0 means closed.
        if (merchantPayRemittanceChannel == null) {
            log.error("Merchant channel does not exist, channelCode: {}, merchantId: {}", channelCode, merId);
            return false;
        }
        if (merchantPayRemittanceChannel.getVaild() == 0) {
            log.error("Merchant channel is closed, channelCode: {}, merchantId: {}", channelCode, merId);
            return false;
        }

        // 2. 检查系统是否开启该支付通道
        SysRemittanceChannelTable sysRemittanceChannel = sysRemittanceChannelService.getSysRemittanceChannelByCode(channelCode);
        if (sysRemittanceChannel == null) {
            log.error("System remittance channel does not exist, channelCode: {}, merchantId: {}", channelCode, merId);
            return false;
        }
        if (sysRemittanceChannel.getValid() == 0) {
            log.error("System remittance channel is closed, channelCode: {}, merchantId: {}", channelCode, merId);
            return false;
        }
        // Pay-type checks apply only when the channel's bankValid is 1. The merchant must have at
        // least one pay-type entry for the channel, not necessarily the requested one, and the
        // requested payType must exist and be valid in the system configuration for that channel.
        if (sysRemittanceChannel.getBankValid() != null && sysRemittanceChannel.getBankValid().equals(1)) {
            MerchantPayChannelBankDto merchantPayChannelBank = merchantPayChannelBankService.getFirstByMerIdAndChannelCode(merId, channelCode);
            if (merchantPayChannelBank == null) {
                log.error("Merchant channel bank does not exist, channelCode: {}, merchantId: {}", channelCode, merId);
                return false;
            }
            SysChannelBankTable sysChannelBank = sysChannelBankService.getByCode(payType, channelCode);
            if (sysChannelBank == null) {
                log.error("System channel bank does not exist, channelCode: {}, merchantId: {}", channelCode, merId);
                return false;

            }
            if (sysChannelBank.getValid() == 0) {
                log.error("System channel bank is closed, channelCode: {}, merchantId: {}", channelCode, merId);
                return false;
            }
        }
        // 4. 所有检查通过,通道可用
        return true;
    }

    /**
     * 检查支付通道是否开启
     * <p>
     * 检查商户是否拥有该支付通道的权限
     * 检查系统是否开启该支付通道
     * 检查系统是否开启该支付方式
     *
     * @param entity 商户上送信息
     * @return true-通道可用,false-通道不可用
     */
    private boolean isPayOutChannelOpen(MerchantPayOutRequestEntity entity) throws ServiceException {
        // 1. 检查商户是否拥有该支付通道的权限
        MerchantPayRemitChannelDto merchantPayRemitChannelDto = merchantPayRemitChannelService.getByMerIdAndChannelCode(entity.getMerId(), entity.getChannelCode());
        // Mirrors the pay-in check against the remit tables, with the same rule that the first
        // failing check logs and returns false.
        if (merchantPayRemitChannelDto == null) {
            log.error("Merchant channel does not exist, channelCode: {}, merchantId: {}", entity.getChannelCode(), entity.getMerId());
            return false;
        }
        if (merchantPayRemitChannelDto.getVaild() == 0) {
            log.error("Merchant channel is closed, channelCode: {}, merchantId: {}", entity.getChannelCode(), entity.getMerId());
            return false;
        }

        // 2. 检查系统是否开启该支付通道
        SysRemitChannelTable sysRemitChannelByCode = sysRemitChannelService.getSysRemitChannelByCode(entity.getChannelCode());
        if (sysRemitChannelByCode == null) {
            log.error("System remittance channel does not exist, channelCode: {}, merchantId: {}", entity.getChannelCode(), entity.getMerId());
            return false;
        }
        if (sysRemitChannelByCode.getValid() == 0) {
            log.error("System remittance channel is closed, channelCode: {}, merchantId: {}", entity.getChannelCode(), entity.getMerId());
            return false;
        }

        // channelType is copied onto the request before the pay-type checks, so the entity is
        // changed even when a later check returns false.
        entity.setChannelType(sysRemitChannelByCode.getType());
        // 4. 检查系统是否开启该支付方式
        if (sysRemitChannelByCode.getBankValid() != null && sysRemitChannelByCode.getBankValid().equals(1)) {
            // As in pay-in, only the existence of some merchant pay-type entry for the channel is
            // checked here, while the requested payType is checked against the system table below.
            MerchantPayChannelBankDto merchantPayChannelBank = merchantPayChannelBankService.getFirstByMerIdAndChannelCode(entity.getMerId(), entity.getChannelCode());

            if (merchantPayChannelBank == null) {
                log.error("Merchant channel bank does not exist, channelCode: {}, merchantId: {}", entity.getChannelCode(), entity.getMerId());
                return false;
            }
            SysChannelBankTable sysChannelBank = sysChannelBankService.getByCode(entity.getPayType(), entity.getChannelCode());
            if (sysChannelBank == null) {
                log.error("System channel bank does not exist, channelCode: {}, merchantId: {}", entity.getChannelCode(), entity.getMerId());
                return false;

            }
            if (sysChannelBank.getValid() == 0) {
                log.error("System channel bank is closed, channelCode: {}, merchantId: {}", entity.getChannelCode(), entity.getMerId());
                return false;
            }
        }
        // 4. 所有检查通过,通道可用
        return true;
    }


    /**
     * 验证支付请求签名
     */
    private boolean validateSignature(MerchantPayInRequestEntity entity, MerchantPayInfoDto merchantPayInfo) {
        // clientIp and identity join the signed string only when non-empty, so the merchant must
        // omit them from its own string in that case. Every other field is always included, and a
        // null value is appended by StringBuilder as the text "null". Amount uses
        // BigDecimal.toString, so scale matters: "100.5" and "100.50" sign differently.
        Map<String, String> params = new HashMap<>();
        params.put("merId", entity.getMerId().toString());
        params.put("seqId", entity.getSeqId());
        params.put("requestTime", entity.getRequestTime());
        params.put("amount", entity.getAmount().toString());
        params.put("notifyUrl", entity.getNotifyUrl());
        params.put("channelCode", entity.getChannelCode());
        params.put("payType", entity.getPayType());
        params.put("name", entity.getName());
        params.put("email", entity.getEmail());
        params.put("phone", entity.getPhone());
        if (!Strings.isNullOrEmpty(entity.getClientIp())) {
            params.put("clientIp", entity.getClientIp());
        }
        if (!Strings.isNullOrEmpty(entity.getIdentity())) {
            params.put("identity", entity.getIdentity());
        }
        params.put("extParam", entity.getExtParam());
        String calculatedSign = generateSignature(params, merchantPayInfo.getSecretKey());
        return signatureMatches(calculatedSign, entity.getSign());
    }

    /**
     * 验证取款请求签名
     */
    private boolean validateSignature(MerchantPayOutRequestEntity entity, MerchantPayInfoDto merchantPayInfo) {
        // payType is normalized to "" when null or empty, so "payType=&" still appears in the
        // string. gaCode goes through String.valueOf, so a missing code signs as "null". Bank
        // fields are signed as sent, including null ones as "null".
        Map<String, String> params = new HashMap<>();
        params.put("merId", entity.getMerId().toString());
        params.put("seqId", entity.getSeqId());
        params.put("requestTime", entity.getRequestTime());
        params.put("amount", entity.getAmount().toString());
        params.put("notifyUrl", entity.getNotifyUrl());
        params.put("channelCode", entity.getChannelCode());
        params.put("payType", Strings.isNullOrEmpty(entity.getPayType()) ? "" : entity.getPayType());
        params.put("bankUname", entity.getBankUname());
        params.put("bankCardNum", entity.getBankCardNum());
        params.put("bankName", entity.getBankName());
        params.put("bankBranchName", entity.getBankBranchName());
        params.put("bankFront", entity.getBankFront());
        params.put("extParam", entity.getExtParam());
        params.put("gaCode", String.valueOf(entity.getGaCode()));

        String calculatedSign = generateSignature(params, merchantPayInfo.getSecretKey());
        return signatureMatches(calculatedSign, entity.getSign());
    }

    /**
     * 验证通道查询请求签名
     */
    private boolean validateSignature(MerchantPayRemittanceChannelEntity entity, MerchantPayInfoDto merchantPayInfo) {
        // Channel queries sign only merId and requestTime; with merId 7 the digested string is
        // "merId=7&requestTime=<time>&key=<merchant key>".
        Map<String, String> params = new HashMap<>();
        params.put("merId", entity.getMerId().toString());
        params.put("requestTime", entity.getRequestTime());
        String calculatedSign = generateSignature(params, merchantPayInfo.getSecretKey());
        return signatureMatches(calculatedSign, entity.getSign());
    }

    /**
     * 验证通道查询请求签名
     */
    private boolean validateSignature(MerchantPayRemitChannelEntity entity, MerchantPayInfoDto merchantPayInfo) {
        // Same two-field signature as the remittance channel query.
        Map<String, String> params = new HashMap<>();
        params.put("merId", entity.getMerId().toString());
        params.put("requestTime", entity.getRequestTime());
        String calculatedSign = generateSignature(params, merchantPayInfo.getSecretKey());
        return signatureMatches(calculatedSign, entity.getSign());
    }

    /**
     * 以固定时间比较签名
     */
    private boolean signatureMatches(String calculatedSign, String sign) {
        // A missing sign fails instead of throwing. MessageDigest.isEqual compares the whole byte
        // arrays, and arrays of different length are unequal. The match is exact, so the
        // merchant's hex case must match MD5Util's output.
        if (sign == null) {
            return false;
        }
        return MessageDigest.isEqual(calculatedSign.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 生成签名
     * <p>
     * 1. 按参数名ASCII码从小到大排序（字典序）
     * 2. 拼接字符串,key=value&key=value
     * 3. 在字符串最后加上key=商户密钥
     * 4. 对字符串进行MD5运算，并将结果转换为字符串
     *
     * @param params    待签名参数Map
     * @param secretKey 商户密钥
     * @return 签名结果
     */
    private String generateSignature(Map<String, String> params, String secretKey) {
        // 1. 按参数名ASCII码从小到大排序（字典序）
        StringBuilder sb = new StringBuilder();
        // String natural ordering compares UTF-16 code units, which for these ASCII names is ASCII
        // order, with uppercase before lowercase. For example, bankBranchName < bankCardNum <
        // bankFront < bankName < bankUname. Every pair is followed by &, so the text before "key="
        // always ends in &.
        List<String> keys = new ArrayList<>(params.keySet());       // key添加到List列表中
        Collections.sort(keys);                                     // 按照字典序排序，asc从小到大
        for (String key : keys) {
            sb.append(key).append("=").append(params.get(key)).append("&");            // Key排序完成后，获取对应的value按 key=value的形式拼接到一起
        }
        // 2. 拼接字符串（日志中不输出商户密钥）
        log.info("generateSignature: {}",sb.toString());
        // 3. 在字符串最后加上key=商户密钥
        sb.append("key=").append(secretKey);
        // 4. 对字符串进行MD5运算，并将结果转换为字符串
        return MD5Util.getMD5(sb.toString());
    }

    /**
     * 创建充值记录
     *
     * @param login       用户登录账号
     * @param amount      充值金额
     * @param bankCode    银行编码
     * @param payType     支付方式
     * @param paramEntity 充值参数实体
     * @param entity      商户支付请求
     * @return 充值记录实体
     */
    private FinanceMerchantDepositAddEntity createFinanceDepositEntity(
            Long login, BigDecimal amount, String bankCode, String payType,
            FinanceDepositParameterEntity paramEntity, MerchantPayInRequestEntity entity) throws ServiceException {
        // 获取用户信息
        CustomLoginTable loginTable = customLoginService.getByLogin(login);
        // The merchant's login must resolve to a customer. This call sits outside
        // switchPayInByChannel's try block, so the ServiceException propagates unchanged to payIn
        // and rolls it back.
        if (loginTable == null) {
            throw new ServiceException("用户不存在");
        }

        // 创建充值记录实体
        FinanceMerchantDepositAddEntity financeDepositEntity = new FinanceMerchantDepositAddEntity();
        financeDepositEntity.setAmount(amount);
        financeDepositEntity.setLogin(login);
        financeDepositEntity.setAddTime(new Date());
        financeDepositEntity.setBankCode(bankCode);
        financeDepositEntity.setPayType(payType);
        // The deposit is marked as non-activity. callbackMq names the queue callbackPayIn listens
        // on, and extParam is the full request JSON, including the fixed-rate fields the caller
        // has already set.
        financeDepositEntity.setActivityDeposit(0);
        financeDepositEntity.setCustomId(loginTable.getCustomId());
        financeDepositEntity.setIdentity(entity.getIdentity());
        financeDepositEntity.setCallbackMq("MERCHANT_PAY_REQUEST_TYPE_IN");
        financeDepositEntity.setExtParam(JSON.toJSONString(entity));
        // 如果有参数实体，设置相关字段
        if (paramEntity != null) {
            // 设置凭证地址
            financeDepositEntity.setRequiteVoucherUrl(paramEntity.getRequiteVoucherUrl());
            // 设置推广码
            if (!Strings.isNullOrEmpty(paramEntity.getPromoCode())) {
                // Optional fields are copied only when non-empty, so a blank parameter leaves the
                // entity's value as it was.
                financeDepositEntity.setPromoCode(paramEntity.getPromoCode());
            }

            // 设置区号
            if (!Strings.isNullOrEmpty(paramEntity.getAreaCode())) {
                financeDepositEntity.setAreaCode(paramEntity.getAreaCode());
            }

            // 设置手机号
            if (!Strings.isNullOrEmpty(paramEntity.getPhone())) {
                financeDepositEntity.setPhone(paramEntity.getPhone());
            }

            // 设置姓名
            if (!Strings.isNullOrEmpty(paramEntity.getName())) {
                financeDepositEntity.setName(paramEntity.getName());
            }

            // 设置银行卡号
            if (!Strings.isNullOrEmpty(paramEntity.getBankCardNum())) {
                financeDepositEntity.setBankCardNum(paramEntity.getBankCardNum());
            }

            // 设置银行卡开户人名字
            if (!Strings.isNullOrEmpty(paramEntity.getBankUname())) {
                financeDepositEntity.setBankUname(paramEntity.getBankUname());
            }

            // 设置CVV
            if (!Strings.isNullOrEmpty(paramEntity.getCvv())) {
                financeDepositEntity.setCvv(paramEntity.getCvv());
            }

            // 设置卡失效月
            if (!Strings.isNullOrEmpty(paramEntity.getExpiryMonth())) {
                financeDepositEntity.setExpiryMonth(paramEntity.getExpiryMonth());
            }

            // 设置卡失效年
            if (!Strings.isNullOrEmpty(paramEntity.getExpiryYear())) {
                financeDepositEntity.setExpiryYear(paramEntity.getExpiryYear());
            }

            // 设置PIN
            if (!Strings.isNullOrEmpty(paramEntity.getPin())) {
                financeDepositEntity.setPin(paramEntity.getPin());
            }

            // 设置活动优惠赠送比例
            if (paramEntity.getActivityPercentageGive() == null) {
                // A missing give ratio is stored as 0 rather than null.
                financeDepositEntity.setActivityPercentageGive(0);
            } else {
                financeDepositEntity.setActivityPercentageGive(paramEntity.getActivityPercentageGive());
            }

            // 默认不参与活动
            financeDepositEntity.setActivityMidyearTenPercentGive(0);
            // All activity flags are first reset to 0, and then at most one is set to 1.
            financeDepositEntity.setActivityTwoPercentGive(0);
            financeDepositEntity.setActivityGive(0);
            // 处理活动优惠赠送比例
            if (paramEntity.getActivityMidyearTenPercentGive() != null && paramEntity.getActivityMidyearTenPercentGive().equals(1)) {
                // Precedence runs midyear ten-percent, then two-percent, then the general
                // activity. For example, if both the two-percent and general flags are 1, only the
                // two-percent flag is set.
                financeDepositEntity.setActivityMidyearTenPercentGive(1);
            } else if (paramEntity.getActivityTwoPercentGive() != null && paramEntity.getActivityTwoPercentGive().equals(1)) {
                financeDepositEntity.setActivityTwoPercentGive(1);
            } else if (paramEntity.getActivityGive() != null && paramEntity.getActivityGive().equals(1)) {
                financeDepositEntity.setActivityGive(1);
            }
        }

        // The caller still sets name, contact data, IP and fixed-rate fields on the returned
        // entity before a pay service sees it.
        return financeDepositEntity;
    }

    /**
     * 根据失败枚举生成错误结果
     */
    private BaseResultDto createErrorResult(MerchantFailEnum merchantFailEnum) {
        // Delegates to the enum's result builder. Because rejections are returned and not thrown,
        // they never trigger the callers' transactional rollback.
        return MerchantFailEnum.getBaseResultDto(merchantFailEnum);
    }

    /**
     * 验证IP白名单
     *
     * @param whitelist     白名单IP列表
     * @param ip            需要验证的IP
     * @return 验证结果
     */
    private boolean validateWhitelist(String whitelist, String ip) {
        // 如果白名单为空，则不需要验证
        if (Strings.isNullOrEmpty(whitelist)) {
            // A null or empty whitelist allows any IP.
            return true;
        }
        // 将白名单IP列表按逗号分割
        List<String> ipList = Arrays.asList(whitelist.split(","));

        // 验证IP是否在白名单中
        for (String ipItem : ipList) {
            // Each comma-separated item is matched exactly with no trimming, so "A, B" splits into
            // "A" and " B" and an IP equal to B does not pass. When a whitelist is set, ip must be
            // non-null because equals is called on it.
            if (ip.equals(ipItem)) {
                return true; // 找到匹配的IP，验证通过
            }
        }
        // 没有找到匹配的IP，验证失败
        return false;
    }

}
