/*
 * Creates, updates, approves and queries deposit records for customer trading logins. A deposit
 * starts in save, which resolves the remittance channel and optional bank, and checks amount
 * limits, country and state permissions, promo code and credit-loss rules. It then computes the
 * fee-adjusted amount in account currency, the transform amount and the CNY amount, and persists a
 * row in apply and manager-pending state. Payment callbacks reach updateCallback, which holds a
 * Redis lock keyed by serial while it updates status and amounts; on success it fires emails,
 * promo completion, activity gifts, raffle chances, roster completion and a first-deposit
 * postback. Two approve overloads then move the row through manager review in order, while search
 * and delete work directly on the mapper and repository.
 */
package com.crm.pay.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dao.mapper.FinanceDepositMapper;
import com.crm.pay.dao.mapper.RiskCreditRuleMapper;
import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.dao.repository.FinanceDepositRepository;
import com.crm.pay.dao.repository.UserInfoRepository;
import com.crm.pay.service.CustomActivityMidyearTenPercentGiveFeignService;
import com.crm.pay.service.CustomActivityPercentageGiveFeignService;
import com.crm.pay.service.CustomActivityTwoPercentGiveFeignService;
import com.crm.pay.service.CustomAllocationRosterService;
import com.crm.pay.service.CustomInvestingCplService;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceDepositGiveService;
import com.crm.pay.service.FinanceDepositService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.MarketPromoCodeService;
import com.crm.pay.service.SysChannelBankService;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.SysRemittanceChannelService;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.CustomActivityDepositRaffleSourceEnum;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.deposit.FinanceDepositDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleAddNumberEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositActivityApproveEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositApproveEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositCallbackUpdateEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositDeleteEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositSearchListEntity;
import com.crm.rely.backend.core.entity.finance.deposit.FinanceMerchantDepositAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.market.promo.code.MarketPromoCodeUpdateStatusEntity;
import com.crm.rely.backend.core.entity.market.promo.code.MarketPromoCodeUpdateUseEntity;
import com.crm.rely.backend.core.entity.system.config.autolimit.SysConfigAutolimitEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomInvestingCplTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.core.pojo.table.MarketPromoCodeTable;
import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.core.pojo.view.FinanceDepositView;
import com.crm.rely.backend.core.pojo.view.RiskCreditRuleView;
import com.crm.rely.backend.exception.PayValidatedException;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jsoup.Connection;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service holding no per-request state of its own; every method reads and writes deposit
 * rows through the injected repository, mapper and collaborating services, and most writes run in
 * a transaction that rolls back on any Exception.
 */
@Service
public class FinanceDepositServiceImpl implements FinanceDepositService {
  private static final Logger log = Logger.getLogger(FinanceDepositServiceImpl.class);

  @Autowired private LocaleMessage localeMessage;
  @Autowired private FinanceDepositRepository financeDepositRepository;
  @Autowired private FinanceDepositMapper financeDepositMapper;
  /**
   * Supplies every currency conversion here through getRate(from, to, 0); callers treat a null
   * result as no rate available.
   */
  @Autowired private FinanceRateService financeRateService;
  @Autowired private SysConfigService sysConfigService;
  @Autowired private CustomLoginService customLoginService;
  @Autowired private FinanceDepositGiveService financeDepositGiveService;
  @Autowired private CustomInfoRepository customInfoRepository;
  /**
   * Injected but not called by any of the public entry points shown.
   */
  @Autowired private RiskCreditRuleMapper riskCreditRuleMapper;
  @Autowired private UserInfoRepository userInfoRepository;
  @Autowired private MarketPromoCodeService marketPromoCodeService;
  @Autowired private SysRemittanceChannelService sysRemittanceChannelService;
  @Autowired private SysChannelBankService sysChannelBankService;
  @Autowired private EmailService emailService;
  @Autowired private MqSendService mqSendService;
  @Autowired
  private CustomActivityPercentageGiveFeignService customActivityPercentageGiveFeignService;
  @Autowired
  private CustomActivityMidyearTenPercentGiveFeignService
      customActivityMidyearTenPercentGiveFeignService;
  @Autowired
  private CustomActivityTwoPercentGiveFeignService customActivityTwoPercentGiveFeignService;
  @Autowired private CustomAllocationRosterService customAllocationRosterService;
  @Autowired private CustomInvestingCplService customInvestingCplService;
  /**
   * Provides the per-serial lock taken in updateCallback, so concurrent callbacks for one deposit
   * are handled one at a time.
   */
  @Autowired private RedisService redisService;

  /**
   * Entry point for callers that only know the pay type: the channel is looked up by that code,
   * and its currency and transform currency always overwrite whatever the entity carried before
   * the full save runs.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public FinanceDepositTable save(FinanceDepositAddEntity balanceSaveEntity)
      throws ServiceException, PayValidatedException {
    SysRemittanceChannelTable channel =
        sysRemittanceChannelService.getSysRemittanceChannelByCode(balanceSaveEntity.getPayType());
    if (channel == null) {
      throw new ServiceException("finance_deposit_channel_not_empty");
    }
    balanceSaveEntity.setCurrency(channel.getCurrency());
    balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
    return save(balanceSaveEntity, channel);
  }

  /**
   * Delegates with no bank row, so the three-argument save resolves the bank itself through
   * getChannelBank when the channel requires one.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public FinanceDepositTable save(
      FinanceDepositAddEntity balanceSaveEntity, SysRemittanceChannelTable channel)
      throws ServiceException, PayValidatedException {
    return save(balanceSaveEntity, null, channel);
  }

  /**
   * Full deposit creation; the steps run in a fixed order because later steps read fields that
   * earlier ones fill in (bank transform currency, rate, customer country). Any failure throws
   * and, through rollbackFor, undoes writes made in this transaction, such as the promo-code use
   * and a credit-loss value saved on the login.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public FinanceDepositTable save(
      FinanceDepositAddEntity balanceSaveEntity,
      SysChannelBankTable sysChannelBankTable,
      SysRemittanceChannelTable channel)
      throws ServiceException, PayValidatedException {
    if (channel == null) {
      throw new ServiceException("finance_deposit_channel_not_empty");
    }
    // Currency and transform currency fall back to the channel only when blank, so values set by
    // the one-argument save or by the caller are kept.
    if (Strings.isNullOrEmpty(balanceSaveEntity.getCurrency())) {
      balanceSaveEntity.setCurrency(channel.getCurrency());
    }
    // When a bank row was passed in, the transform currency is left as given, because the bank's
    // own currency is the one that applies; getChannelBank sets it when the bank is resolved here
    // instead.
    if (Strings.isNullOrEmpty(balanceSaveEntity.getTransformCurrency())
        && sysChannelBankTable == null) {
      balanceSaveEntity.setTransformCurrency(channel.getTransformCurrency());
    }
    // Null activity flag is normalised to 0 so later checks in validatedCreditLoss and the
    // activity status switch see a definite value.
    if (balanceSaveEntity.getActivityDeposit() == null) {
      balanceSaveEntity.setActivityDeposit(0);
    }

    // A non-null add user replaces the customer id, so every lookup below (customer info, login,
    // promo use) runs for that id.
    if (balanceSaveEntity.getAddUser() != null) {
      balanceSaveEntity.setCustomId(balanceSaveEntity.getAddUser());
    }
    if (sysChannelBankTable == null) {
      sysChannelBankTable = this.getChannelBank(balanceSaveEntity, channel);
    }

    // Limits are checked before any customer data is read or a promo code is consumed, so an
    // out-of-range amount fails without side effects.
    this.validatedAmount(balanceSaveEntity, channel, sysChannelBankTable);

    // 获取国家
    CustomInfoTable customInfoTable = getCustomInfo(balanceSaveEntity);
    // 判断国家是否有权限
    if (!Strings.isNullOrEmpty(channel.getCountrys())) {
      // Channel country list is split on commas and matched exactly, without trimming; for "CN,US"
      // a customer country "US" passes, while for "CN, US" it would not match.
      List<String> countrys = Arrays.asList(channel.getCountrys().split(","));
      if (!countrys.contains(customInfoTable.getCountry())) {
        throw ServiceException.exception("not_permit");
      }
    }
    // 判断国家省份是否有权限
    if (!Strings.isNullOrEmpty(channel.getStates())) {
      // Same exact-match rule for states; a channel with both lists set requires the customer to
      // match both.
      List<String> states = Arrays.asList(channel.getStates().split(","));
      if (!states.contains(customInfoTable.getState())) {
        throw ServiceException.exception("not_permit");
      }
    }

    // 使用推广码
    MarketPromoCodeTable marketPromoCodeTable = this.usePromoCode(balanceSaveEntity, customInfoTable);
    // 获取账号信息
    CustomLoginTable customLoginTable = this.getCustomLogin(balanceSaveEntity);
    // 校验账号信贷信息
    this.validatedCreditLoss(balanceSaveEntity, customLoginTable, marketPromoCodeTable);

    // 绑定存款通道汇率
    this.setFinanceDepositAddRate(balanceSaveEntity, channel, sysChannelBankTable);

    // Login type 0 is refused outright, after the promo code and credit-loss steps have run; the
    // thrown exception rolls those writes back.
    Long type = customLoginTable.getType();
    String platform = customLoginTable.getPlatform();
    Long cId = customLoginTable.getCId();
    if (type.longValue() == 0L) {
      throw new ServiceException("not_permit");
    }
    // The row is built from scratch rather than copied, so only the fields set below are stored.
    FinanceDepositTable financeDepositTable = new FinanceDepositTable();

    financeDepositTable.setCustomId(balanceSaveEntity.getCustomId());
    financeDepositTable.setCId(cId);
    financeDepositTable.setAmount(balanceSaveEntity.getAmount());
    financeDepositTable.setDepositCurrency(customLoginTable.getCurrency());
    financeDepositTable.setAgentId(customLoginTable.getAgentId());
    // 操作信息
    financeDepositTable.setPromoCode(balanceSaveEntity.getPromoCode());

    financeDepositTable.setBankMsg(balanceSaveEntity.getBankMsg());

    // 初始化默认状态
    financeDepositTable.setStatus(Constants.APPLY_STATUS);
    // Every new deposit starts in apply status, callback processing and manager pending; the
    // approve overloads rely on these starting values.
    financeDepositTable.setCallbackStatus(Constants.CALLBACE_PROCESSING_STATUS);
    financeDepositTable.setDepositStatus(Constants.MANAGER_PENDING_STATUS);

    // 通道附加信息
    financeDepositTable.setBankCode(balanceSaveEntity.getBankCode());
    financeDepositTable.setPayType(balanceSaveEntity.getPayType());
    financeDepositTable.setCurrency(balanceSaveEntity.getCurrency());
    financeDepositTable.setTransformCurrency(balanceSaveEntity.getTransformCurrency());
    financeDepositTable.setVoucherUrl(balanceSaveEntity.getVoucherUrl());
    financeDepositTable.setActivityDeposit(balanceSaveEntity.getActivityDeposit());
    // Activity deposits (flag 1) get activity status 0 and all others 1; the activity approve
    // overload is the only shown code that changes it afterwards.
    if (balanceSaveEntity.getActivityDeposit() != null
        && balanceSaveEntity.getActivityDeposit().equals(1)) {
      financeDepositTable.setActivityStatus(0);
    } else {
      financeDepositTable.setActivityStatus(1);
    }

    String name = CustomInfoUtil.getName(customInfoTable);
    String orderNo = this.getOrderNo();
    // Fee percentage from the channel or its bank, chosen by getFree; null or 0 means no fee.
    Integer free = this.getFree(channel, sysChannelBankTable);

    // getDepositAmount reads currency, deposit currency and amount from the row, so those three
    // fields must be set before this call.
    BigDecimal depositAmount = this.getDepositAmount(financeDepositTable);

    if (free != null && free.compareTo(0) > 0) {
      // Fee is taken off as a percentage: amount 1000 with free 3 gives 1000 × 0.97 = 970, stored
      // below as 970.00 after rounding down to two places.
      depositAmount = depositAmount.multiply(new BigDecimal(1 - ((double) free / 100)));
    }

    // getTransformAmount may write a rate back into the entity, so the rate is copied onto the row
    // only after this call.
    BigDecimal transformAmount = this.getTransformAmount(balanceSaveEntity, channel);
    BigDecimal cnyAmount = this.getCnyAmount(balanceSaveEntity);
    financeDepositTable.setRate(balanceSaveEntity.getRate());
    financeDepositTable.setTransformAmount(transformAmount);
    financeDepositTable.setCny(cnyAmount);
    // Only here is the deposit amount cut to two decimals with ROUND_DOWN; the callback
    // recalculation stores it without this scaling.
    financeDepositTable.setDepositAmount(depositAmount.setScale(2, BigDecimal.ROUND_DOWN));
    financeDepositTable.setFree(free);
    financeDepositTable.setSerial(orderNo);

    financeDepositTable.setLogin(balanceSaveEntity.getLogin());
    financeDepositTable.setLoginType(type);
    financeDepositTable.setPlatform(platform);

    financeDepositTable.setName(name);
    // Expiry is set only for a non-null, non-zero channel expire value, computed by
    // DateUtil.operationMinute; otherwise the row has no expire time.
    if (channel.getExpire() != null && !channel.getExpire().equals(0)) {
      financeDepositTable.setExpireTime(DateUtil.operationMinute(channel.getExpire()));
    }

    // 保存通道信息
    financeDepositTable.setRemittanceChannelCode(channel.getCode());
    financeDepositTable.setRemittanceChannelName(channel.getName());
    financeDepositTable.setRemittanceChannelEnName(channel.getEnName());
    financeDepositTable.setRemittanceChannelIcon(channel.getIcon());
    financeDepositTable.setRemittanceChannelEnIcon(channel.getEnIcon());
    financeDepositTable.setRemittanceChannelCurrency(channel.getCurrency());
    financeDepositTable.setRemittanceChannelRequestUrl(channel.getRequestUrl());
    financeDepositTable.setRemittanceChannelProperty(channel.getProperty());
    financeDepositTable.setRemittanceChannelIntroduce(channel.getIntroduce());
    financeDepositTable.setRemittanceChannelEnIntroduce(channel.getEnIntroduce());

    // 其他额外信息
    financeDepositTable.setAddIp(balanceSaveEntity.getAddIp());
    financeDepositTable.setAddTime(balanceSaveEntity.getAddTime());
    financeDepositTable.setAddUser(balanceSaveEntity.getAddUser());
    // Merchant-originated deposits also carry an extra parameter and a callback queue name; plain
    // deposits leave both unset.
    if (balanceSaveEntity instanceof FinanceMerchantDepositAddEntity) {
      financeDepositTable.setExtParam(((FinanceMerchantDepositAddEntity) balanceSaveEntity).getExtParam());
      financeDepositTable.setCallbackMq(((FinanceMerchantDepositAddEntity) balanceSaveEntity).getCallbackMq());
    }

    // 国家信息
    financeDepositTable.setCountry(customInfoTable.getCountry());
    financeDepositTable.setCountryEnName(customInfoTable.getCountryEnName());
    financeDepositTable.setCountryName(customInfoTable.getCountryName());

    // 渠道码信息
    financeDepositTable.setSourceCode(customInfoTable.getSourceCode());
    financeDepositTable.setSourceName(customInfoTable.getSourceName());
    financeDepositTable.setSourceNameEn(customInfoTable.getSourceNameEn());

    // 活动参数
    if (this.existSuccessByCustomId(financeDepositTable.getCustomId())) {
      financeDepositTable.setActivityPercentageGive(0);
    } else {
      financeDepositTable.setActivityPercentageGive(balanceSaveEntity.getActivityPercentageGive());
    }
    financeDepositTable.setActivityMidyearTenPercentGive(
        balanceSaveEntity.getActivityMidyearTenPercentGive());
    financeDepositTable.setActivityTwoPercentGive(balanceSaveEntity.getActivityTwoPercentGive());

    // 这些通道直接视为回调成功
    if ("UNION_PAY_TELEGRAPHIC".equals(financeDepositTable.getPayType())
        || "UNION_PAY_TELEGRAPHIC_TWO".equals(
            financeDepositTable.getPayType())
        || "DIGITAL_PAY_TYPE_KEY".equals(financeDepositTable.getPayType())
        || "UNION_PAY_TELEGRAPHIC_SPECIAL".equals(
            financeDepositTable.getPayType())) {
      financeDepositTable.setCallbackTime(new Date());
      financeDepositTable.setCallbackStatus(1);

      // 邮件
      this.sendDepositEmail(financeDepositTable);
    }

    // Persisted last, after all validations and derived amounts, so a failure at any earlier step
    // leaves no deposit row.
    financeDepositRepository.save(financeDepositTable);
    return financeDepositTable;
  }

  /**
   * True when the repository count for this customer is non-null and non-zero; save uses it to
   * withhold the percentage-give flag.
   */
  @Override
  public boolean existSuccessByCustomId(Long customId) {
    // 用户是否只有一次机会
    Integer count = this.financeDepositRepository.countByCustomIdAndCallbackStatus(customId);
    if (count != null && !count.equals(0)) {
      return true;
    }
    return false;
  }

  // 存在，但不包括本流水号
  private boolean existSuccessByCustomId(Long customId, String serial) {
    // 用户是否只有一次机会
    Integer count =
        this.financeDepositRepository.countByCustomIdAndCallbackStatusAndSerialNot(
            customId, serial);
    if (count != null && !count.equals(0)) {
      return true;
    }
    return false;
  }

  /**
   * Applies a payment callback to one deposit, found by serial or, when no serial is given, by the
   * ticket matched against the channel serial. Work happens only while holding the lock; if
   * tryLock fails the call returns silently, and any exception inside is logged and rethrown as
   * system_error, rolling the transaction back.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public void updateCallback(
      FinanceDepositCallbackUpdateEntity financeDepositCallbackUpdateEntity)
      throws ServiceException {
    FinanceDepositTable financeDepositTable = null;
    if (!Strings.isNullOrEmpty(financeDepositCallbackUpdateEntity.getSerial())) {
      financeDepositTable =
          this.financeDepositRepository.findFirstBySerial(
              financeDepositCallbackUpdateEntity.getSerial());
    } else {
      // With neither serial nor ticket there is nothing to match, so the callback is rejected
      // before any lookup.
      if (Strings.isNullOrEmpty(financeDepositCallbackUpdateEntity.getTicket())) {
        throw ServiceException.exception("system_error");
      }

      financeDepositTable =
          this.financeDepositRepository.findFirstByChannelSerial(
              financeDepositCallbackUpdateEntity.getTicket());
    }

    if (financeDepositTable == null) {
      throw new ServiceException("system_error");
    }

    // Lock key is per serial and the random token is passed to both tryLock and unlock, so
    // callbacks for different deposits never block each other.
    String lockKey = "FINANCE_DEPOSIT:" + financeDepositTable.getSerial();
    String co = UUIDUtil.getUUID();

    try {
      if (redisService.tryLock(lockKey, co, 60 * 1000)) {
        // A deposit already at success status is left untouched, so repeated success callbacks do
        // not resend emails or gifts; the finally block still releases the lock.
        if (Constants.CALLBACE_SUCCESS_STATUS.equals(financeDepositTable.getCallbackStatus())) {
          return;
        }

        // An existing channel serial is kept when the callback carries none.
        if (!Strings.isNullOrEmpty(financeDepositCallbackUpdateEntity.getChannelSerial())) {
          financeDepositTable.setChannelSerial(
              financeDepositCallbackUpdateEntity.getChannelSerial());
        }
        financeDepositTable.setCallbackStatus(financeDepositCallbackUpdateEntity.getCallbackStatus());
        financeDepositTable.setModifyTime(new Date());
        financeDepositTable.setCallbackTime(
            financeDepositCallbackUpdateEntity.getCallbackTime() == null
                ? new Date()
                : financeDepositCallbackUpdateEntity.getCallbackTime());
        financeDepositTable.setNote(financeDepositCallbackUpdateEntity.getNote());
        // 实时汇率设置
        if (financeDepositCallbackUpdateEntity.getRate() != null) {
          financeDepositTable.setRate(financeDepositCallbackUpdateEntity.getRate());
        }

        // 金额特殊判断处理
        if (financeDepositCallbackUpdateEntity.getAmount() != null) {
          financeDepositTable.setAmount(financeDepositCallbackUpdateEntity.getAmount());
          if (financeDepositCallbackUpdateEntity.getTransformAmount() != null) {
            financeDepositTable.setTransformAmount(
                financeDepositCallbackUpdateEntity.getTransformAmount());
          } else {
            BigDecimal rate = financeDepositTable.getRate();
            BigDecimal transformAmount =
                financeDepositCallbackUpdateEntity.getAmount().multiply(rate);
            financeDepositTable.setTransformAmount(transformAmount);
          }
        } else if (financeDepositCallbackUpdateEntity.getTransformAmount() != null) {
          financeDepositTable.setTransformAmount(
              financeDepositCallbackUpdateEntity.getTransformAmount());
          BigDecimal rate = financeDepositTable.getRate();
          // Division keeps 10 decimals with rounding mode 4 (half up): transform 7200 at rate 7.2
          // gives amount 1000.0000000000.
          BigDecimal amount = financeDepositTable.getTransformAmount().divide(rate, 10, 4);
          financeDepositTable.setAmount(amount);
        }

        // Deposit amount and CNY value are recomputed only when an amount changed, reapplying the
        // stored fee percentage the same way save does but without rounding to two places.
        if (financeDepositCallbackUpdateEntity.getAmount() != null
            || financeDepositCallbackUpdateEntity.getTransformAmount() != null) {
          BigDecimal depositAmount = this.getDepositAmount(financeDepositTable);
          Integer free = financeDepositTable.getFree();
          if (free != null && free.compareTo(0) > 0) {
            depositAmount = depositAmount.multiply(new BigDecimal(1 - ((double) free / (double) 100)));
          }

          financeDepositTable.setDepositAmount(depositAmount);

          // 更新CNY金额
          BigDecimal cnyAmount = this.getCnyAmount(financeDepositTable);
          financeDepositTable.setCny(cnyAmount);
        }

        financeDepositTable.setCallbackData(financeDepositCallbackUpdateEntity.getCallbackData());
        // The row is saved before the success side effects, and all of them run in the same
        // transaction, so an exception from any of them rolls the callback update back too.
        financeDepositRepository.save(financeDepositTable);

        // 操作成功进行邮件
        if (Constants.CALLBACE_SUCCESS_STATUS.equals(financeDepositTable.getCallbackStatus())) {
          this.sendDepositEmail(financeDepositTable);
          this.promoCodeSuccess(financeDepositTable);
          this.savePercentageGive(financeDepositTable);
          this.sendDepositSuccessActivityRaffleNotice(financeDepositTable);
          customAllocationRosterService.complete(financeDepositTable);
          this.firstTimeDepositEventPostback(financeDepositTable.getCId());
        }
      } else {
        return;
      }
    } catch (Exception e) {
      log.error(e.getMessage());
      throw ServiceException.exception("system_error");
    } finally {
      // 释放分布式锁
      redisService.unlock(lockKey, co);
    }
  }

  // 活动赠送功能
  private void giveAmount(FinanceDepositTable table) throws ServiceException {
    FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
    financeDepositGiveAddEntity.setCustomId(table.getCustomId());
    financeDepositGiveAddEntity.setLogin(table.getLogin());
    financeDepositGiveAddEntity.setType(2);
    BigDecimal amountGive = table.getAmount().multiply(financeRateService.getRate(table.getCurrency(), "USD", 0))
        .multiply(new BigDecimal(0.2));
    BigDecimal limitAmountGive = new BigDecimal(2000);
    if (amountGive.compareTo(limitAmountGive) > 0) {
      financeDepositGiveAddEntity.setAmount(limitAmountGive);
    } else {
      financeDepositGiveAddEntity.setAmount(amountGive);
    }
    financeDepositGiveAddEntity.setGiveContent("Activity give credit amount 20%");
    financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
    financeDepositGiveAddEntity.setCurrency("USD");
    financeDepositGiveAddEntity.setCreditLimit(null);
    financeDepositGiveService.add(financeDepositGiveAddEntity);
  }

  /**
   * Runs at most one of three activity grants per successful deposit, checked in order: percentage
   * give, mid-year ten percent, then two percent. A flag must equal 1 to match, and a later flag
   * is ignored when an earlier one matches.
   */
  private void savePercentageGive(FinanceDepositTable financeDepositTable)
      throws ServiceException {
    if (financeDepositTable.getActivityPercentageGive() != null
        && financeDepositTable.getActivityPercentageGive().equals(1)) {
      // 判断是用户以前是否存在成功，存在直接return,不存在继续执行
      if (this.existSuccessByCustomId(financeDepositTable.getCustomId(), financeDepositTable.getSerial())) {
        return;
      }

      // 执行赠送金额
      this.giveAmount(financeDepositTable);
      CustomActivityPercentageGiveAddEntity saveEntity =
          new CustomActivityPercentageGiveAddEntity();
      saveEntity.setCustomId(financeDepositTable.getCustomId());
      saveEntity.setCId(financeDepositTable.getCId());
      saveEntity.setAgentId(financeDepositTable.getAgentId());
      saveEntity.setAmount(financeDepositTable.getAmount());
      saveEntity.setLogin(financeDepositTable.getLogin());
      saveEntity.setCountryEnName(financeDepositTable.getCountryEnName());
      saveEntity.setName(financeDepositTable.getName());
      saveEntity.setCountry(financeDepositTable.getCountry());
      saveEntity.setCountryName(financeDepositTable.getCountryName());

      BaseResultDto baseResultDto = customActivityPercentageGiveFeignService.add(saveEntity);
      // A null reply or any code other than 200 counts as failure; the remote message, or
      // system_error when there is no reply, becomes the exception key.
      if (baseResultDto == null || baseResultDto.getCode() != 200) {
        String msg = baseResultDto == null ? "system_error" : baseResultDto.getMsg();
        log.error(
            "赠金记录添加失败:" + msg + ";" + JSON.toJSONString(saveEntity));
        throw ServiceException.exception(msg);
      }
    }
    // 年中活动发放
    else if (financeDepositTable.getActivityMidyearTenPercentGive() != null
        && financeDepositTable.getActivityMidyearTenPercentGive().equals(1)) {
      CustomActivityMidyearTenPercentGiveAddEntity saveEntity =
          new CustomActivityMidyearTenPercentGiveAddEntity();
      saveEntity.setCustomId(financeDepositTable.getCustomId());
      saveEntity.setCId(financeDepositTable.getCId());
      saveEntity.setAgentId(financeDepositTable.getAgentId());
      saveEntity.setAmount(financeDepositTable.getAmount());
      saveEntity.setLogin(financeDepositTable.getLogin());
      // The mid-year and two percent records also carry login type, platform and the account
      // currency, which the percentage-give record does not.
      saveEntity.setLoginType(financeDepositTable.getLoginType().intValue());
      saveEntity.setPlatform(financeDepositTable.getPlatform());
      saveEntity.setCountryEnName(financeDepositTable.getCountryEnName());
      saveEntity.setName(financeDepositTable.getName());
      saveEntity.setCountry(financeDepositTable.getCountry());
      saveEntity.setCountryName(financeDepositTable.getCountryName());
      saveEntity.setCurrency(financeDepositTable.getDepositCurrency());
      BaseResultDto baseResultDto =
          customActivityMidyearTenPercentGiveFeignService.add(saveEntity);
      if (baseResultDto == null || baseResultDto.getCode() != 200) {
        String msg = baseResultDto == null ? "system_error" : baseResultDto.getMsg();
        log.error(
            "赠金记录添加失败:" + msg + ";" + JSON.toJSONString(saveEntity));
        throw ServiceException.exception(msg);
      }
    }
    // 2%存款赠金活动
    else if (financeDepositTable.getActivityTwoPercentGive() != null
        && financeDepositTable.getActivityTwoPercentGive().equals(1)) {
      CustomActivityTwoPercentGiveAddEntity saveEntity =
          new CustomActivityTwoPercentGiveAddEntity();
      saveEntity.setCustomId(financeDepositTable.getCustomId());
      saveEntity.setCId(financeDepositTable.getCId());
      saveEntity.setAgentId(financeDepositTable.getAgentId());
      saveEntity.setAmount(financeDepositTable.getAmount());
      saveEntity.setLogin(financeDepositTable.getLogin());
      saveEntity.setLoginType(financeDepositTable.getLoginType().intValue());
      saveEntity.setPlatform(financeDepositTable.getPlatform());
      saveEntity.setCountryEnName(financeDepositTable.getCountryEnName());
      saveEntity.setName(financeDepositTable.getName());
      saveEntity.setCountry(financeDepositTable.getCountry());
      saveEntity.setCountryName(financeDepositTable.getCountryName());
      saveEntity.setCurrency(financeDepositTable.getDepositCurrency());
      BaseResultDto baseResultDto = customActivityTwoPercentGiveFeignService.add(saveEntity);
      if (baseResultDto == null || baseResultDto.getCode() != 200) {
        String msg = baseResultDto == null ? "system_error" : baseResultDto.getMsg();
        log.error(
            "赠金记录添加失败:" + msg + ";" + JSON.toJSONString(saveEntity));
        throw ServiceException.exception(msg);
      }
    }
  }

  /** 赠送存款抽奖资格 */
  private void sendDepositSuccessActivityRaffleNotice(FinanceDepositTable table)
      throws ServiceException {
    // 使用存款金额DepositAmount，每100计一次
    int number =
        table.getDepositAmount().divide(new BigDecimal(100), 0, BigDecimal.ROUND_DOWN).intValue();
    if (number <= 0) {
      return;
    }

    CustomActivityDepositRaffleAddNumberEntity entity =
        new CustomActivityDepositRaffleAddNumberEntity();
    entity.setCustomId(table.getCustomId());
    entity.setContent(
        String.format(
            "pay deposit serial:%s,deposit platform amount:%s",
            table.getSerial(), table.getDepositAmount().toPlainString()));
    entity.setSourceEnum(CustomActivityDepositRaffleSourceEnum.PAY_DEPOSIT);
    entity.setNumber(number);
    // Queued to the raffle topic instead of called directly, so a consumer failure does not affect
    // this transaction.
    this.mqSendService.send("CUSTOM_ACTIVITY_DEPOSIT_RAFFLE", entity);
  }

  /**
   * Returns the stored form URL for a serial; an unknown serial fails with info_not_found from
   * getBySerial.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public String getUrlOrForm(String serial) throws ServiceException {
    FinanceDepositTable financeDepositTable = this.getBySerial(serial);
    if (financeDepositTable == null) {
      throw ServiceException.exception("info_not_found");
    }

    return financeDepositTable.getFormUrl();
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public FinanceDepositTable getBySerial(String serial) throws ServiceException {
    FinanceDepositTable financeDepositTable = this.financeDepositRepository.getFirstBySerial(serial);
    if (financeDepositTable == null) {
      throw ServiceException.exception("info_not_found");
    }
    return financeDepositTable;
  }

  /**
   * Callback-side lookup by the channel's own serial; unlike updateCallback, it fails with
   * info_not_found rather than system_error.
   */
  @Override
  public FinanceDepositTable getByChannelSerial(String channelSerial) throws ServiceException {
    FinanceDepositTable financeDepositTable =
        this.financeDepositRepository.findFirstByChannelSerial(channelSerial);
    if (financeDepositTable == null) {
      throw ServiceException.exception("info_not_found");
    }
    return financeDepositTable;
  }

  /**
   * First review stage: allowed only on a row still in apply status and manager pending with a
   * successful callback. Spring's copyProperties copies every readable property of the entity,
   * nulls included, onto the row.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public void approve(FinanceDepositApproveEntity entity) throws ServiceException {
    FinanceDepositTable financeDepositTable =
        this.financeDepositRepository.findFirstById(entity.getId());
    if (financeDepositTable == null) {
      throw ServiceException.exception("info_not_found");
    }

    // 审核判断存款状态
    if (!Constants.MANAGER_PENDING_STATUS.equals(financeDepositTable.getDepositStatus())
        || !Constants.APPLY_STATUS.equals(financeDepositTable.getStatus())
        || !Constants.CALLBACE_SUCCESS_STATUS.equals(financeDepositTable.getCallbackStatus())) {
      throw ServiceException.exception("cannot_appove");
    }

    BeanUtils.copyProperties(entity, financeDepositTable);
    this.financeDepositRepository.save(financeDepositTable);
    // Customer email and cumulative amount update happen only when this review leaves the row
    // passed and manager-completed; any other outcome just saves the new statuses.
    if (Constants.PASSED_STATUS.equals(financeDepositTable.getStatus())
        && Constants.MANAGER_COMPLETED_STATUS.equals(financeDepositTable.getDepositStatus())) {
      // 发送用户邮件
      this.sendCustomDepositEmail(financeDepositTable);
      // 更新账号累计存款金额
      this.customLoginService.updateCumulativeAmount(
          financeDepositTable.getLogin(), financeDepositTable.getDepositAmount());
    }
  }

  /**
   * Second review stage: accepts only rows already passed, in manager processing and with a
   * successful callback, so it must follow a first-stage approval that set those states.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public void approve(FinanceDepositApproveManagerEntity entity) throws ServiceException {
    FinanceDepositTable financeDepositTable =
        this.financeDepositRepository.findFirstById(entity.getId());
    if (financeDepositTable == null) {
      throw ServiceException.exception("info_not_found");
    }

    // 审核判断存款状态
    if (!Constants.MANAGER_PROCESSING_STATUS.equals(financeDepositTable.getDepositStatus())
        || !Constants.PASSED_STATUS.equals(financeDepositTable.getStatus())
        || !Constants.CALLBACE_SUCCESS_STATUS.equals(financeDepositTable.getCallbackStatus())) {
      throw ServiceException.exception("cannot_appove");
    }

    BeanUtils.copyProperties(entity, financeDepositTable);
    this.financeDepositRepository.save(financeDepositTable);
  }

  /** 审核活动资格 */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public void approve(FinanceDepositActivityApproveEntity entity) throws ServiceException {
    FinanceDepositTable financeDepositTable =
        this.financeDepositRepository.findFirstById(entity.getId());
    if (financeDepositTable == null) {
      throw ServiceException.exception("info_not_found");
    }

    financeDepositTable.setActivityStatus(entity.getActivityStatus());
    this.financeDepositRepository.save(financeDepositTable);
  }

  /**
   * Deletes whichever of the given ids exist, skipping those that don't; only when none are found
   * does it fail with info_not_found.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public void delete(FinanceDepositDeleteEntity entity) throws ServiceException {
    List<FinanceDepositTable> allByIdIn = this.financeDepositRepository.findAllByIdIn(entity.getIds());
    if (allByIdIn != null && allByIdIn.size() > 0) {
      financeDepositRepository.delete(allByIdIn);
    } else {
      throw ServiceException.exception("info_not_found");
    }
  }

  /**
   * Counts first and calls searchList only for a positive count, because searchList throws on an
   * empty result.
   */
  @Override
  public ResultWithPagerDto<FinanceDepositDto> searchPageList(
      FinanceDepositSearchListEntity entity) throws ServiceException {
    Integer count = financeDepositMapper.countList(entity);
    PageDto pageDto = PageDto.format(entity, count);
    if (count != null && count > 0) {
      BaseResultDto<List<FinanceDepositDto>> listBaseResultDto = searchList(entity);
      return ResultWithPagerDto.success(pageDto, listBaseResultDto.getData());
    } else {
      return ResultWithPagerDto.success(pageDto);
    }
  }

  /**
   * Maps each view to a DTO by property copy; an empty or null result throws system_error instead
   * of returning an empty list.
   */
  @Override
  public BaseResultDto<List<FinanceDepositDto>> searchList(FinanceDepositSearchListEntity entity)
      throws ServiceException {
    List<FinanceDepositView> financeDepositViews = financeDepositMapper.searchList(entity);
    if (financeDepositViews != null && financeDepositViews.size() > 0) {
      List<FinanceDepositDto> financeDepositDtos = new ArrayList<>(financeDepositViews.size());
      for (FinanceDepositView financeDepositView : financeDepositViews) {
        FinanceDepositDto transform = transform(financeDepositView);
        financeDepositDtos.add(transform);
      }
      return BaseResultDto.success(financeDepositDtos);
    } else {
      throw new ServiceException("system_error");
    }
  }

  @Override
  public FinanceDepositDto searchSingle(Long id) throws ServiceException {
    FinanceDepositView financeDepositMapperSingle = financeDepositMapper.getOne(id);
    if (financeDepositMapperSingle == null) {
      throw ServiceException.exception("info_not_found");
    }
    return transform(financeDepositMapperSingle);
  }

  private FinanceDepositDto transform(FinanceDepositView financeDepositView) {
    FinanceDepositDto financeDepositDto = new FinanceDepositDto();
    BeanUtils.copyProperties(financeDepositView, financeDepositDto);
    return financeDepositDto;
  }

  /**
   * Internal notification to the staff list in the FINANCE_DEPOSIT_NOTICE_EMAIL config value. A
   * missing config, value or customer throws, while a failure inside sendEmail is only printed and
   * does not stop the deposit flow.
   */
  private void sendDepositEmail(FinanceDepositTable table) throws ServiceException {
    // 邮件发送给谁
    SysConfigTable sysConfigTable =
        this.sysConfigService.getByCode("FINANCE_DEPOSIT_EMAIL_NOTICE");
    if (sysConfigTable == null) {
      throw new ServiceException("system_error");
    }

    String users = sysConfigTable.getValue();
    if (users == null) {
      throw new ServiceException("system_error");
    }

    CustomInfoTable customInfoTable = this.customInfoRepository.getFirstById(table.getCustomId());
    if (customInfoTable == null) {
      throw new ServiceException("user_not_exist_error");
    }

    UserInfoTable userInfoTable = null;
    if (customInfoTable.getAgentId() != null) {
      userInfoTable = this.userInfoRepository.getFirstById(customInfoTable.getAgentId());
    }

    // Template placeholders are filled from the deposit row; the IB number falls back to "--" when
    // the customer has no agent or the agent row is missing.
    Map<String, String> map = new HashMap<>(10);
    map.put("V_LOGIN_V", table.getLogin() + "");
    map.put("V_PLATFORM_V", table.getPlatform());
    if (userInfoTable != null) {
      map.put("V_P_IB_NO_V", userInfoTable.getIbNo());
    } else {
      map.put("V_P_IB_NO_V", "--");
    }
    map.put(
        "V_DEPOSIT_AMOUNT_V",
        table.getDepositAmount() == null
            ? ""
            : String.format("%.2f", table.getDepositAmount().doubleValue()));
    map.put("V_CURRENCY_TYPE_V", table.getCurrency());
    map.put("V_APPLY_TIME_V", DateUtil.formatTime(table.getAddTime()));

    // Customers for whom CountryUtil.isCN is true see the channel's local name, all others the
    // English name.
    if (CountryUtil.isCN(customInfoTable.getCountry())) {
      map.put("V_CHANNEL_NAME_V", table.getRemittanceChannelName());
    } else {
      map.put("V_CHANNEL_NAME_V", table.getRemittanceChannelEnName());
    }

    map.put("V_SERIAL_V", table.getSerial());
    map.put("V_SUCCESS_TIME_V", DateUtil.formatTime(table.getModifyTime()));
    map.put(
        "V_TRANSFORM_AMOUNT_V",
        String.format("%.2f", table.getTransformAmount().doubleValue()));
    map.put("V_CHANNEL_SERIAL_V", table.getChannelSerial());
    map.put("V_DEPOSIT_TRANSFORM_CURRENCY_V", table.getTransformCurrency());
    // 系统通知邮件，所以当前时间
    map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));

    SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
    sysEmailSendEntity.setSubject("NORTHWIND DEPOSIT");
    sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.FINANCE_DEPOSIT_NOTICE);
    sysEmailSendEntity.setMap(map);
    sysEmailSendEntity.setTemplateName("FINANCE_DEPOSIT_NOTICE_NAME");
    sysEmailSendEntity.setUsers(users);
    try {
      this.emailService.sendEmail(sysEmailSendEntity);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 用户邮件
  private void sendCustomDepositEmail(FinanceDepositTable table) throws ServiceException {
    CustomInfoTable customInfoTable = this.customInfoRepository.getFirstById(table.getCustomId());
    if (customInfoTable == null) {
      throw new ServiceException("user_not_exist_error");
    }

    Map<String, String> map = new HashMap<>(10);
    String name = CustomInfoUtil.getName(customInfoTable);
    map.put("V_NAME_V", name);
    map.put("V_LOGIN_V", String.valueOf(table.getLogin()));
    map.put(
        "V_DEPOSIT_AMOUNT_V",
        table.getDepositAmount() == null
            ? ""
            : String.format("%.2f", table.getDepositAmount().doubleValue()));
    map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));

    SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
    sysEmailSendEntity.setSubject("NORTHWIND DEPOSIT");
    sysEmailSendEntity.setEmailSendEnum(
        EmailSendEnum.CUSTOM_FINANCE_DEPOSIT_NOTICE);
    sysEmailSendEntity.setMap(map);
    if (CountryUtil.isCN(customInfoTable.getCountry())) {
      sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_DEPOSIT_NOTICE_NAME_CN");
    } else {
      sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_DEPOSIT_NOTICE_NAME_EN");
    }

    sysEmailSendEntity.setUsers(customInfoTable.getEmail());
    // When the customer's pay comment flag is 1, blind copy is switched on, and the copy list
    // comes from a config value if one is set.
    if (customInfoTable.getPayCommentValid() == 1) {
      sysEmailSendEntity.setBcc(1);
      SysConfigTable sysConfigTable =
          this.sysConfigService.getByCode("FINANCE_PAY_COMMENT_BBC_EMAIL");
      if (sysConfigTable != null && !Strings.isNullOrEmpty(sysConfigTable.getValue())) {
        sysEmailSendEntity.setBccUsers(sysConfigTable.getValue());
      }
    }
    try {
      this.emailService.sendEmail(sysEmailSendEntity);
      // The notice record is queued only after sendEmail returns, so a failed send leaves no web
      // notice; both failures are printed and swallowed.
      WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, table.getCId());
      mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * For channels with bank validation 1, a bank code is required and must match a bank row under
   * this channel's code, and that bank's currency becomes the transform currency; other channels
   * return null and keep their own transform currency.
   */
  @Override
  public SysChannelBankTable getChannelBank(
      FinanceDepositAddEntity balanceSaveEntity, SysRemittanceChannelTable channel)
      throws ServiceException {
    SysChannelBankTable sysChannelBankTable = null;
    if (channel.getBankValid() != null && channel.getBankValid().equals(1)) {
      if (Strings.isNullOrEmpty(balanceSaveEntity.getBankCode())) {
        throw new ServiceException("system_error");
      }

      sysChannelBankTable =
          sysChannelBankService.getByCode(balanceSaveEntity.getBankCode(), channel.getCode());
      if (sysChannelBankTable == null) {
        throw new ServiceException("system_error");
      }

      // 判断转换货币
      balanceSaveEntity.setTransformCurrency(sysChannelBankTable.getCurrency());
    }
    return sysChannelBankTable;
  }

  // 判断金额范围
  private void validatedAmount(
      FinanceDepositAddEntity balanceSaveEntity,
      SysRemittanceChannelTable channel,
      SysChannelBankTable sysChannelBankTable)
      throws ServiceException, PayValidatedException {
    BigDecimal max = null;
    BigDecimal min = null;
    List<String> excludeCodes = null;
    List<String> codes = new ArrayList<>(2);

    SysConfigTable sysConfigTable =
        this.sysConfigService.getByCode("AUTOLIMIT_DEPOSIT_CONFIG");
    SysConfigAutolimitEntity sysConfigAutolimitEntity =
        JSON.parseObject(sysConfigTable.getValue(), SysConfigAutolimitEntity.class);
    // The auto-limit config value is parsed as JSON, and a value that parses to null stops every
    // deposit with system_error.
    if (sysConfigAutolimitEntity == null) {
      throw ServiceException.exception("system_error");
    }

    // 是否开启自动限额逻辑
    if (sysConfigAutolimitEntity.getAutolimitVaild() != null
        && sysConfigAutolimitEntity.getAutolimitVaild().equals(1)) {
      // 判断是否要排除的支付通道
      if (!Strings.isNullOrEmpty(sysConfigAutolimitEntity.getExcludeCodes())) {
        excludeCodes = Arrays.asList(sysConfigAutolimitEntity.getExcludeCodes().split(","));
      }

      // 不属于白名单则执行自动限额
      if (excludeCodes == null || !excludeCodes.contains(balanceSaveEntity.getPayType())) {
        Date newDate = new Date();
        // Current wall-clock time is rebuilt as a Time so only hours, minutes and seconds are
        // compared; both bounds are exclusive, so with a start of 09:00 and end of 18:00, 12:00
        // uses the within-interval amount while 18:00 or 20:00 uses the out-of-range amount.
        Time newTime =
            Time.valueOf(newDate.getHours() + ":" + newDate.getMinutes() + ":" + newDate.getSeconds());
        if (newTime.getTime() > sysConfigAutolimitEntity.getStartTime().getTime()
            && newTime.getTime() < sysConfigAutolimitEntity.getEndTime().getTime()) {
          max = sysConfigAutolimitEntity.getWithinIntervalAmount();
        } else {
          max = sysConfigAutolimitEntity.getOutRangeAmount();
        }
      }
    }

    // 银行附加金额限制
    if (sysChannelBankTable != null) {
      if (sysChannelBankTable.getMinAmount() != null) {
        min = sysChannelBankTable.getMinAmount();
      }
      // A bank max replaces the auto-limit max computed above, so bank limits take priority over
      // the time-based limit.
      if (sysChannelBankTable.getMaxAmount() != null) {
        max = sysChannelBankTable.getMaxAmount();
      }
    }

    // 获取最大最小值
    if (max == null) {
      if (channel.getMaxAmount() == null) {
        codes.add("FINANCE_DEPOSIT_MAX");
      } else {
        max = channel.getMaxAmount();
      }
    }
    if (min == null) {
      if (channel.getMinAmount() == null) {
        codes.add("FINANCE_DEPOSIT_MIN");
      } else {
        min = channel.getMinAmount();
      }
    }

    // Only the missing limits are fetched from config; fewer rows than codes requested, or a value
    // that is not a number, fails with system_error.
    if (codes.size() > 0) {
      List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
      if (configTables == null || configTables.size() < codes.size()) {
        throw new ServiceException("system_error");
      }

      for (SysConfigTable configTable : configTables) {
        if ("FINANCE_DEPOSIT_MAX".equals(configTable.getCode())) {
          try {
            max = new BigDecimal(configTable.getValue());
          } catch (NumberFormatException e) {
            throw new ServiceException("system_error");
          }
        }
        if ("FINANCE_DEPOSIT_MIN".equals(configTable.getCode())) {
          try {
            min = new BigDecimal(configTable.getValue());
          } catch (NumberFormatException e) {
            throw new ServiceException("system_error");
          }
        }
      }
    }

    // 判断最大最小值
    if (balanceSaveEntity.getAmount().intValue() < min.intValue()) {
      throw new PayValidatedException(
          localeMessage.getMessage(
                  "finance_deposit_amount_less_than", "finance_deposit_amount_less_than")
              + min.intValue()
              + " "
              + channel.getCurrency());
    }
    if (balanceSaveEntity.getAmount().compareTo(max) > 0) {
      throw new PayValidatedException(
          localeMessage.getMessage(
                  "finance_deposit_amount_greater_than",
                  "finance_deposit_amount_greater_than")
              + max.intValue()
              + " "
              + channel.getCurrency());
    }
  }

  // 校验账号信贷信息
  private void validatedCreditLoss(
      FinanceDepositAddEntity balanceSaveEntity,
      CustomLoginTable customLoginTable,
      MarketPromoCodeTable marketPromoCodeTable)
      throws ServiceException, PayValidatedException {
    // 校验信贷无损
    if ((balanceSaveEntity.getActivityDeposit() == null
            || balanceSaveEntity.getActivityDeposit().equals(0))
        && Strings.isNullOrEmpty(balanceSaveEntity.getPromoCode())) {
      // 既没有参加活动，又没有使用推广码，不需要校验
      return;
    }

    Integer creditLoss = null;
    if (balanceSaveEntity.getActivityDeposit() != null
        && balanceSaveEntity.getActivityDeposit().equals(1)) {
      // Activity deposits need a login without credit loss: a null setting is set to
      // CREDIT_LOSS_NO below, and CREDIT_LOSS_YES is rejected.
      if (customLoginTable.getCreditLoss() == null) {
        creditLoss = Constants.CREDIT_LOSS_NO;
      } else if (Constants.CREDIT_LOSS_YES.equals(customLoginTable.getCreditLoss())) {
        throw ServiceException.exception("login_not_allowed_activity_error");
      }
    } else if (!Strings.isNullOrEmpty(balanceSaveEntity.getPromoCode())
        && marketPromoCodeTable != null) {
      if (marketPromoCodeTable.getGiveType() == null) {
        return;
      }
      // Only promo codes whose give type is MANAGER_CREDIT are checked; the login adopts the
      // code's credit-loss value when it has none, and a different existing value is rejected.
      if (marketPromoCodeTable.getGiveType().equals(Constants.MANAGER_CREDIT)) {
        if (customLoginTable.getCreditLoss() == null) {
          creditLoss = marketPromoCodeTable.getCreditLoss();
        } else if (!customLoginTable.getCreditLoss().equals(marketPromoCodeTable.getCreditLoss())) {
          throw ServiceException.exception("login_not_use_promo_code_error");
        }
      }
    }

    // The login is saved only when it had no value and one was chosen, so an existing setting is
    // never overwritten here.
    if (customLoginTable.getCreditLoss() == null && creditLoss != null) {
      customLoginTable.setCreditLoss(creditLoss);
      customLoginService.save(customLoginTable);
    }
  }

  /**
   * Fails with not_permit unless the login belongs to the customer id, which save may already have
   * replaced with the add user.
   */
  private CustomLoginTable getCustomLogin(FinanceDepositAddEntity balanceSaveEntity)
      throws ServiceException {
    // 获取账号信息
    CustomLoginTable customLoginTable =
        customLoginService.getByCustomIdAndLogin(
            balanceSaveEntity.getCustomId(), balanceSaveEntity.getLogin());
    if (customLoginTable == null) {
      throw ServiceException.exception("not_permit");
    }
    return customLoginTable;
  }

  private CustomInfoTable getCustomInfo(FinanceDepositAddEntity balanceSaveEntity)
      throws ServiceException {
    // 获取国家
    CustomInfoTable customInfoTable =
        this.customInfoRepository.getFirstById(balanceSaveEntity.getCustomId());
    if (customInfoTable == null) {
      throw new ServiceException("user_not_exist_error");
    }
    return customInfoTable;
  }

  /**
   * Marks the promo code as used at creation time, with the customer, login, amount and currency
   * of this deposit; promoCodeSuccess later moves it on after a successful callback. Returns null
   * when no code is given.
   */
  private MarketPromoCodeTable usePromoCode(
      FinanceDepositAddEntity balanceSaveEntity, CustomInfoTable customInfoTable)
      throws ServiceException {
    if (!Strings.isNullOrEmpty(balanceSaveEntity.getPromoCode())) {
      MarketPromoCodeUpdateUseEntity entity = new MarketPromoCodeUpdateUseEntity();
      entity.setPromoCode(balanceSaveEntity.getPromoCode());
      entity.setUseCustomId(balanceSaveEntity.getCustomId());
      entity.setUseCustomName(CustomInfoUtil.getName(customInfoTable));
      entity.setUseLogin(balanceSaveEntity.getLogin());
      entity.setUseCId(customInfoTable.getCId());
      entity.setAmount(balanceSaveEntity.getAmount());
      entity.setCurrency(balanceSaveEntity.getCurrency());
      entity.setEmail(customInfoTable.getEmail());

      // 变更为使用状态
      MarketPromoCodeTable marketPromoCodeTable = marketPromoCodeService.updateUse(entity);
      return marketPromoCodeTable;
    } else {
      return null;
    }
  }

  /**
   * On a successful callback, records the code as completed by this customer and login; for any
   * other callback status it sets the pending status without user details.
   */
  private void promoCodeSuccess(FinanceDepositTable financeDepositTable) throws ServiceException {
    if (!Strings.isNullOrEmpty(financeDepositTable.getPromoCode())) {
      MarketPromoCodeUpdateStatusEntity entity = new MarketPromoCodeUpdateStatusEntity();
      if (Constants.CALLBACE_SUCCESS_STATUS.equals(financeDepositTable.getCallbackStatus())) {
        entity.setUseCustomId(financeDepositTable.getCustomId());
        entity.setUseLogin(financeDepositTable.getLogin());
        entity.setUseCId(financeDepositTable.getCId());
        entity.setStatus(Constants.MARKET_PROMO_CODE_COMPLETED_STATUS);
      } else {
        entity.setStatus(Constants.MARKET_PROMO_CODE_PENDING_STATUS);
      }
      entity.setPromoCode(financeDepositTable.getPromoCode());
      marketPromoCodeService.updateStatus(entity);
    }
  }

  private void riskCreditSuccess(FinanceDepositTable financeDepositTable) throws ServiceException {
    RiskCreditRuleView riskCreditRuleView =
        riskCreditRuleMapper.getCreditRuleView(
            financeDepositTable.getPlatform(),
            financeDepositTable.getLogin(),
            financeDepositTable.getDepositAmount());
    if (riskCreditRuleView == null) {
      return;
    }
    FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
    financeDepositGiveAddEntity.setCustomId(financeDepositTable.getCustomId());
    financeDepositGiveAddEntity.setLogin(financeDepositTable.getLogin());
    financeDepositGiveAddEntity.setType(Constants.MANAGER_CREDIT);
    financeDepositGiveAddEntity.setAmount(
        financeDepositTable.getDepositAmount().multiply(riskCreditRuleView.getRatio()));
    financeDepositGiveAddEntity.setGiveContent(financeDepositTable.getSerial());
    financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.RISK_CREDIT_RULE);
    financeDepositGiveAddEntity.setCreditLimit(riskCreditRuleView.getCreditLimit());
    financeDepositGiveAddEntity.setName(financeDepositTable.getName());
    financeDepositGiveAddEntity.setCurrency(financeDepositTable.getDepositCurrency());
    financeDepositGiveService.add(financeDepositGiveAddEntity);
  }

  // 存款金额以账号货币为主
  private BigDecimal getDepositAmount(FinanceDepositTable financeDepositTable)
      throws ServiceException {
    BigDecimal depositAmount = null;
    if (financeDepositTable.getDepositCurrency().equals(financeDepositTable.getCurrency())) {
      depositAmount = financeDepositTable.getAmount();
    } else {
      // 转换汇率，再保存数值
      BigDecimal rate =
          financeRateService.getRate(
              financeDepositTable.getCurrency(), financeDepositTable.getDepositCurrency(), 0);

      if (rate == null) {
        log.error(
            String.format(
                "currency:%s,depositCurrency:%s,type:%d",
                financeDepositTable.getCurrency(), financeDepositTable.getDepositCurrency(), 0));
        throw ServiceException.exception();
      }

      depositAmount = financeDepositTable.getAmount().multiply(rate);
    }
    return depositAmount;
  }

  /**
   * A caller-supplied transform amount is used as is. Otherwise the rate comes from the entity,
   * then the channel, then 1 for equal currencies, then the rate service, and is written back into
   * the entity: 100 at rate 7.2 gives 720.
   */
  private BigDecimal getTransformAmount(
      FinanceDepositAddEntity balanceSaveEntity, SysRemittanceChannelTable channel)
      throws ServiceException {
    BigDecimal transformAmount = null;
    if (balanceSaveEntity.getTransformAmount() != null) {
      transformAmount = balanceSaveEntity.getTransformAmount();
    } else {
      // 设置实时汇率
      if (balanceSaveEntity.getRate() == null) {
        BigDecimal rate;
        if (channel.getRate() == null) {
          if (balanceSaveEntity.getCurrency().equals(balanceSaveEntity.getTransformCurrency())) {
            rate = BigDecimal.ONE;
          } else {
            rate =
                financeRateService.getRate(
                    balanceSaveEntity.getCurrency(), balanceSaveEntity.getTransformCurrency(), 0);
          }
        } else {
          rate = channel.getRate();
        }

        balanceSaveEntity.setRate(rate);
      }

      transformAmount = balanceSaveEntity.getAmount().multiply(balanceSaveEntity.getRate());
    }

    return transformAmount;
  }

  // 存款金额以人民币为主
  private BigDecimal getCnyAmount(FinanceDepositTable financeDepositTable) throws ServiceException {
    BigDecimal cnyAmount = null;
    if ("CNY".equals(
        financeDepositTable.getTransformCurrency().toUpperCase())) {
      // 转换货币为人民币，直接使用转换金额
      return financeDepositTable.getTransformAmount();
    } else {
      BigDecimal cnyRate =
          financeRateService.getRate(
              financeDepositTable.getCurrency(), "CNY", 0);
      if (cnyRate != null) {
        cnyAmount = financeDepositTable.getAmount().multiply(cnyRate);
      }
    }

    return cnyAmount;
  }

  // 存款金额以人民币为主
  private BigDecimal getCnyAmount(FinanceDepositAddEntity balanceSaveEntity)
      throws ServiceException {
    BigDecimal cnyAmount = null;
    BigDecimal cnyRate =
        financeRateService.getRate(
            balanceSaveEntity.getCurrency(), "CNY", 0);
    if (cnyRate != null) {
      cnyAmount = balanceSaveEntity.getAmount().multiply(cnyRate);
    }

    return cnyAmount;
  }

  /**
   * Fee percentage: channels without bank validation use the channel fee, channels with bank
   * validation use the bank fee. Null or non-positive values leave the result null, and no channel
   * fee is used as a fallback when the bank fee is missing.
   */
  private Integer getFree(
      SysRemittanceChannelTable channel, SysChannelBankTable sysChannelBankTable) {
    Integer free = null;
    // 单通道存款
    if ((channel.getBankValid() == null || channel.getBankValid().compareTo(0) == 0)
        && channel.getFree() != null
        && channel.getFree().compareTo(0) > 0) {
      // 使用通道手续费比例
      free = channel.getFree();
    }

    // 多通道充值
    if (channel.getBankValid() != null
        && channel.getBankValid().compareTo(0) > 0
        && sysChannelBankTable != null
        && sysChannelBankTable.getFree() != null
        && sysChannelBankTable.getFree().compareTo(0) > 0) {
      free = sysChannelBankTable.getFree();
    }

    return free;
  }

  /**
   * Pre-sets the entity rate, preferring an existing rate, then the bank rate, then the channel
   * rate; with none of them the rate stays null and getTransformAmount derives it.
   */
  private void setFinanceDepositAddRate(
      FinanceDepositAddEntity balanceSaveEntity,
      SysRemittanceChannelTable channel,
      SysChannelBankTable sysChannelBankTable) {
    if (balanceSaveEntity.getRate() != null) {
      // 有存款时的汇率值
      return;
    }

    // 银行通道汇率
    if (sysChannelBankTable != null && sysChannelBankTable.getRate() != null) {
      balanceSaveEntity.setRate(sysChannelBankTable.getRate());
      return;
    }

    // 存款通道汇率
    if (channel != null && channel.getRate() != null) {
      balanceSaveEntity.setRate(channel.getRate());
      return;
    }
  }

  /**
   * Calls the first-deposit postback URL once per CPL row: rows without a CPL record, or already
   * marked 1, are skipped. Placeholders [user_id] and [our_tracking_string] are replaced with the
   * cId and sub id before the HTTP GET.
   */
  private void firstTimeDepositEventPostback(Long cId) {
    CustomInvestingCplTable customInvestingCplTable = customInvestingCplService.findByCId(cId);
    if (customInvestingCplTable == null) {
      return;
    }

    if (customInvestingCplTable.getDepositSuccess() != null
        && customInvestingCplTable.getDepositSuccess().equals(1)) {
      return;
    }

    try {
      SysConfigTable sysConfigTable =
          this.sysConfigService.getByCode(
              "FIRST_TIME_DEPOSIT_EVENT_POSTBACK");
      String firstTimeDepositEventPostback = null;
      if (sysConfigTable != null) {
        firstTimeDepositEventPostback = sysConfigTable.getValue();
      } else {
        log.error("firstTimeDepositEventPostback getByCode is null");
      }

      // A missing config or blank URL returns without updating the row, so the postback is tried
      // again on the next successful deposit.
      if (Strings.isNullOrEmpty(firstTimeDepositEventPostback)) {
        log.error("firstTimeDepositEventPostback getByCode value is null");
        return;
      }

      firstTimeDepositEventPostback =
          firstTimeDepositEventPostback
              .replace(
                  "[user_id]",
                  String.valueOf(cId))
              .replace(
                  "[our_tracking_string]",
                  customInvestingCplTable.getSubId());

      Connection.Response response = HttpUtil.get(firstTimeDepositEventPostback);

      log.info(
          "firstTimeDepositEventPostback url:"
              + firstTimeDepositEventPostback
              + ",response statusCode:"
              + response.statusCode()
              + ",response body:"
              + response.body());

      // A completed request marks the row 1 and any exception marks it 0; either way the row is
      // updated below, outside the try, so an update failure still propagates to updateCallback.
      customInvestingCplTable.setDepositSuccess(1);
    } catch (Exception e) {
      log.error(e.getMessage());
      customInvestingCplTable.setDepositSuccess(0);
    }

    customInvestingCplService.update(customInvestingCplTable);
  }

  /**
   * Serial for new deposits, generated by GetRandom with the "PD" prefix; updateCallback and the
   * lookups find deposits by this value.
   */
  private String getOrderNo() {
    String orderNo = GetRandom.getOrderNo("PD");
    return orderNo;
  }
}
