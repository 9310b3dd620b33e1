/*
 * Creates customer withdrawal orders and moves them through a staged review, then lists and reads
 * them for display. save checks the remit channel, the optional bank, the customer and the amount
 * limits, works out the converted amounts, copies a snapshot of channel and account details onto a
 * new order, saves it and emails a notice. The overloaded approve methods each reload the order
 * and accept a change only while its status, salesStatus, withdrawStatus, submitStatus and
 * callbackStatus hold the values that earlier stages leave. For example, manager approval needs
 * PASSED with MANAGER_PROCESSING, and channel submit needs MANAGER_COMPLETED. The search methods
 * turn mapper views into DTOs, and the paged list adds account balances from one batched remote
 * call.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceWithdrawMapper;
import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.dao.repository.FinanceWithdrawRepository;
import com.crm.pay.service.AccountInfoFeignService;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.FinanceWithdrawRefundService;
import com.crm.pay.service.FinanceWithdrawService;
import com.crm.pay.service.SysChannelBankService;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.SysRemitChannelService;
import com.crm.pay.service.UserInfoService;
import com.crm.pay.service.impl.base.BaseFinanceWithdrawSendEmailServiceImpl;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceWithdrawDto;
import com.crm.rely.backend.core.dto.ib.account.AccountBalanceDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveWithdrawEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveSalesEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawBankAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawBankTelegraphicAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawBaseAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawCancelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawCardAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawDeleteEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawDigitalCurrencyAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawSearchListEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawWalletAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.refund.FinanceWithdrawRefundAddEntity;
import com.crm.rely.backend.core.entity.ib.account.CustomAccountLoginsEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.core.pojo.view.FinanceWithdrawView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.TranslateUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class keeps no state beyond its injected collaborators, so each call works only on the rows
 * it loads; sendWithdrawEmail comes from the email base class.
 */
@Service
public class FinanceWithdrawServiceImpl extends BaseFinanceWithdrawSendEmailServiceImpl implements FinanceWithdrawService
{
    /**
     * Used only in save, to record a failed rate lookup that is then swallowed.
     */
    private final static Logger log = LoggerFactory.getLogger(FinanceWithdrawServiceImpl.class);

    /**
     * Gives the localized status names and the amount-limit error texts.
     */
    @Autowired
    private LocaleMessage localeMessage;

    @Autowired
    private FinanceWithdrawRepository financeWithdrawRepository;

    /**
     * Serves the view queries (count, page, single); the repository handles the table entities
     * that are saved and deleted.
     */
    @Autowired
    private FinanceWithdrawMapper financeWithdrawMapper;

    /**
     * Gives rates in save and getWithdrawAmount; only getWithdrawAmount turns a missing rate into
     * an error.
     */
    @Autowired
    private FinanceRateService financeRateService;

    @Autowired
    private CustomInfoRepository customInfoRepository;

    @Autowired
    private SysRemitChannelService sysRemitChannelService;

    @Autowired
    private CustomLoginService customLoginService;

    @Autowired
    private SysChannelBankService sysChannelBankService;

    /**
     * Called only when a channel callback reports failure on an order whose operationType is 1.
     */
    @Autowired
    private FinanceWithdrawRefundService financeWithdrawRefundService;

    /**
     * Supplies the FINANCE_WITHDRAW_MIN/MAX fallback limits when neither the bank nor the channel
     * sets one.
     */
    @Autowired
    private SysConfigService sysConfigService;

    /**
     * Publishes the two activity messages after a manager marks an order completed.
     */
    @Autowired
    private MqSendService mqSendService;

    /**
     * Gives balances for many logins at once, as a map keyed by login text.
     */
    @Autowired
    private AccountInfoFeignService accountInfoFeignService;

    /**
     * Resolves the agent's sales id when a new order's trading account has an agent.
     */
    @Autowired
    private UserInfoService userInfoService;

    /**
     * Works for every add-entity subtype, and the subtype only picks the email template. A check
     * that throws before the repository save stores nothing. Because the method is transactional
     * with rollbackFor Exception, an exception from sendWithdrawEmail also rolls back the saved
     * order.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto save(FinanceWithdrawBaseAddEntity entity) throws ServiceException {
        // This must run before getBank, which looks the bank up by bankCode; a request that sends
        // only a pay type then uses that code for both.
        if (Strings.isNullOrEmpty(entity.getBankCode())) {
            entity.setBankCode(entity.getPayType());
        }
        // The pay type is the remit channel code; an unknown code fails with
        // finance_withdraw_channel_not_empty.
        SysRemitChannelTable sysRemitChannelTable = getChannel(entity.getPayType());
        // The declared channel type must match the stored type of that channel, so one channel's
        // code cannot be submitted through another kind of form.
        if (!entity.getChannelType().equals(sysRemitChannelTable.getType())) {
            throw new ServiceException("system_error");
        }
        // The client's currency is always replaced by the channel's, and validated, the rate
        // lookups and the limit messages all use this value.
        entity.setCurrency(sysRemitChannelTable.getCurrency());

        // Null when the channel does not require a bank; otherwise the bank must exist or the call
        // fails.
        SysChannelBankTable sysChannelBankTable = getBank(sysRemitChannelTable, entity);

        //设置转换币种
        if (sysChannelBankTable != null) {
            // A bank's own currency takes precedence over the channel's transformCurrency.
            entity.setTransformCurrency(sysChannelBankTable.getCurrency());
        } else {
            entity.setTransformCurrency(sysRemitChannelTable.getTransformCurrency());
        }

        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(entity.getCustomId());
        if (customInfoTable == null) {
            throw new ServiceException("user_not_exist_error");
        }

        // Runs after currency is set, because the limit messages append entity.getCurrency().
        validated(entity, sysRemitChannelTable, sysChannelBankTable);

        String name = CustomInfoUtil.getName(customInfoTable);

        CustomLoginTable customLoginTable = null;
        // The login is optional, but if it is given it must belong to this customer.
        if (entity.getLogin() != null) {
            customLoginTable = customLoginService.getByCustomIdAndLogin(entity.getCustomId(), entity.getLogin());
            if (customLoginTable == null) {
                throw ServiceException.exception("login_not_null_error");
            }
        }

        FinanceWithdrawTable financeWithdrawTable = new FinanceWithdrawTable();

        // The bulk copy comes first so that the setters below override any copied status, serial,
        // name or amount fields.
        BeanUtils.copyProperties(entity, financeWithdrawTable);
        //查询货币汇率
        BigDecimal rate;
        // A failed lookup is not fatal here: any exception, including the one thrown for a null
        // rate, is logged, and the order is saved with null rate and transformAmount.
        try {
            rate = financeRateService.getRate(
                    financeWithdrawTable.getCurrency(),
                    financeWithdrawTable.getTransformCurrency(), 1);
            if (rate == null) {
                throw ServiceException.exception();
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            rate = null;
        }

        financeWithdrawTable.setRate(rate);

        // The amount is not rounded, unlike withdrawAmount; for example amount 100 with rate 7.25
        // gives transformAmount 725.00.
        if (rate != null) {
            financeWithdrawTable.setTransformAmount(
                    financeWithdrawTable.getAmount().multiply(rate)
            );
        } else {
            financeWithdrawTable.setTransformAmount(null);
        }

        //设置手机
        financeWithdrawTable.setAreaCode(customInfoTable.getAreaCode());
        financeWithdrawTable.setPhone(customInfoTable.getPhone());

        // With a login, the order is converted into the trading account's currency; without one
        // this equals currency, so getWithdrawAmount only rounds.
        financeWithdrawTable.setWithdrawCurrency(customLoginTable != null ? customLoginTable.getCurrency() : entity.getCurrency());

        // This lookup throws on a missing rate, so an order whose account currency cannot be
        // converted is never saved.
        BigDecimal withdrawAmount = getWithdrawAmount(financeWithdrawTable);
        financeWithdrawTable.setWithdrawAmount(withdrawAmount);
        //设置状态
        financeWithdrawTable.setStatus(Constants.APPLY_STATUS);
        //设置订单号
        financeWithdrawTable.setSerial(getOrderNo());
        //客户账户名称赋值
        financeWithdrawTable.setName(name);
        //customLoginTable 不为空时，设置客户账户信息
        if (customLoginTable != null) {
            financeWithdrawTable.setPlatform(customLoginTable.getPlatform());
            financeWithdrawTable.setLogin(customLoginTable.getLogin());
            financeWithdrawTable.setLoginType(customLoginTable.getType());
        }
        //客户提币状态为待审核
        financeWithdrawTable.setWithdrawStatus(Constants.MANAGER_PENDING_STATUS);
        //客户提币回调状态为进行中
        financeWithdrawTable.setCallbackStatus(Constants.CALLBACE_PROCESSING_STATUS);
        //代理客户的Id
        financeWithdrawTable.setAgentId(customLoginTable != null ? customLoginTable.getAgentId() : null);
        // If the agent is not found, salesId keeps whatever the bulk copy put there.
        if (financeWithdrawTable.getAgentId() != null) {
            UserInfoTable agentInfo = userInfoService.findById(financeWithdrawTable.getAgentId());
            if (agentInfo != null) {
                financeWithdrawTable.setSalesId(agentInfo.getSalesId());
            }
        }

        //设置汇款渠道信息
        financeWithdrawTable.setRemitChannelCode(sysRemitChannelTable.getCode());
        // The channel's details are stored on the order so that later reads show the channel as it
        // was at creation.
        financeWithdrawTable.setRemitChannelCurrency(sysRemitChannelTable.getCurrency());
        financeWithdrawTable.setRemitChannelEnIcon(sysRemitChannelTable.getEnIcon());
        financeWithdrawTable.setRemitChannelEnIntroduce(sysRemitChannelTable.getEnIntroduce());
        financeWithdrawTable.setRemitChannelEnName(sysRemitChannelTable.getEnName());
        financeWithdrawTable.setRemitChannelIcon(sysRemitChannelTable.getIcon());
        financeWithdrawTable.setRemitChannelIntroduce(sysRemitChannelTable.getIntroduce());
        financeWithdrawTable.setRemitChannelName(sysRemitChannelTable.getName());
        financeWithdrawTable.setRemitChannelRequestUrl(sysRemitChannelTable.getRequestUrl());
        financeWithdrawTable.setRemitChannelType(sysRemitChannelTable.getType());

        // The sales approval and channel-submit stages accept the order only while these fields
        // are still APPLY_STATUS.
        financeWithdrawTable.setSalesStatus(Constants.APPLY_STATUS);
        financeWithdrawTable.setSubmitStatus(Constants.APPLY_STATUS);

        financeWithdrawTable.setSalesSettingLevel(customInfoTable.getSalesSettingLevel());

        //保存提币订单
        financeWithdrawRepository.save(financeWithdrawTable);

        // Any subtype not matched below keeps the bank template.
        String templateName = "FINANCE_WITHDRAW_BANK_NOTICE_NAME";

        if (entity instanceof FinanceWithdrawBankAddEntity) {
            templateName = "FINANCE_WITHDRAW_BANK_NOTICE_NAME";
        } else if (entity instanceof FinanceWithdrawDigitalCurrencyAddEntity) {
            templateName = "FINANCE_WITHDRAW_DIGITAL_NOTICE_NAME";
        } else if (entity instanceof FinanceWithdrawBankTelegraphicAddEntity) {
            templateName = "FINANCE_WITHDRAW_BANK_TELEGRAPHIC_NOTICE_NAME";
        } else if (entity instanceof FinanceWithdrawWalletAddEntity) {
            templateName = "FINANCE_WITHDRAW_WALLET_NOTICE_NAME";
        } else if (entity instanceof FinanceWithdrawCardAddEntity) {
            templateName = "FINANCE_WITHDRAW_CARD_NOTICE_NAME";
        }
        //发送提币申请邮件
        sendWithdrawEmail(financeWithdrawTable, templateName);

        return BaseResultDto.success();
    }

    /**
     * Only an order still in APPLY_STATUS can be cancelled, which includes one the sales stage has
     * not rejected.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<Object> cancel(FinanceWithdrawCancelEntity entity) throws Exception {
        // Loaded first so that a missing id gives info_not_found rather than a failing save.
        FinanceWithdrawTable financeWithdrawTable = financeWithdrawRepository.findFirstById(entity.getId());
        if (financeWithdrawTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        //判断提币是否是申请中状态
        if (!Constants.APPLY_STATUS.equals(financeWithdrawTable.getStatus())) {
            // Once sales rejects an order or a later stage moves it on, it can no longer be
            // cancelled.
            throw ServiceException.exception("not_cancel");
        }
        //更新修改人（客户id和名称），更新时间以及状态（已取消）
        BeanUtils.copyProperties(entity, financeWithdrawTable);
        //提币已取消
        financeWithdrawTable.setStatus(Constants.CANCEL_STATUS);
        //保存提币订单
        financeWithdrawRepository.save(financeWithdrawTable);
        //返回结果
        return BaseResultDto.success();
    }

    /**
     * First review stage. It sets no status itself: every matching property of the entity is
     * copied onto the order, so the entity's own status fields become the new state.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceWithdrawApproveEntity entity) throws ServiceException {
        FinanceWithdrawTable financeWithdrawTable = financeWithdrawRepository.findFirstById(entity.getId());
        //查询实体
        if (financeWithdrawTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        //判断状态 客户提币状态(待审核)且提币状态(申请中)才能审核
        if (!Constants.MANAGER_PENDING_STATUS.equals(financeWithdrawTable.getWithdrawStatus())
                || !Constants.APPLY_STATUS.equals(financeWithdrawTable.getStatus())) {
            throw ServiceException.exception("cannot_appove");
        }
        //更新审核人，审核意见，审核时间和修改人信息
        BeanUtils.copyProperties(entity, financeWithdrawTable);
        //保存审核结果
        financeWithdrawRepository.save(financeWithdrawTable);
    }

    /**
     * Sales review stage. Unlike the other stages it sets named fields one by one, so nothing else
     * on the order can change here.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceWithdrawApproveSalesEntity entity) throws ServiceException {
        // A missing id gives info_not_found before any status check is made.
        FinanceWithdrawTable table = financeWithdrawRepository.findFirstById(entity.getId());
        //查询实体
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        //判断状态 提币状态(申请中)且销售审核状态(申请中)才能审核
        if (!Constants.APPLY_STATUS.equals(table.getStatus())
                || !Constants.APPLY_STATUS.equals(table.getSalesStatus())) {
            throw ServiceException.exception("cannot_appove");
        }
        //更新审核人，审核意见，审核时间和修改人信息
        table.setSalesStatus(entity.getStatus());
        table.setApproveDesc(entity.getApproveDesc());
        table.setApproveTime(entity.getApproveTime());
        table.setApproveUser(entity.getApproveUser());
        table.setModifyIp(entity.getModifyIp());
        table.setModifyTime(entity.getModifyTime());
        table.setModifyUser(entity.getModifyUser());

        if (Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            // Only a rejection reaches the main status; any other result leaves status at
            // APPLY_STATUS, so the order can still be cancelled or reviewed.
            table.setStatus(entity.getStatus());
        }

        //保存审核结果
        financeWithdrawRepository.save(table);
    }

    /**
     * Manager stage. It needs status PASSED with withdrawStatus MANAGER_PROCESSING and copies the
     * entity's fields onto the order.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceWithdrawApproveManagerEntity entity) throws ServiceException {
        FinanceWithdrawTable financeWithdrawTable = financeWithdrawRepository.findFirstById(entity.getId());
        //查询实体
        if (financeWithdrawTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        //判断状态 客户提币状态(审批中)且提币状态(通过)才能审核
        if (!Constants.MANAGER_PROCESSING_STATUS.equals(financeWithdrawTable.getWithdrawStatus())
                || !Constants.PASSED_STATUS.equals(financeWithdrawTable.getStatus())) {
            throw ServiceException.exception("cannot_appove");
        }
        //更新审核人，审核意见，审核时间和修改人信息
        BeanUtils.copyProperties(entity, financeWithdrawTable);
        // A manager failure also becomes the main status, taking it out of PASSED, so the submit
        // and callback stages, which both need PASSED, then refuse the order.
        if (Constants.MANAGER_FAIL_STATUS.equals(entity.getWithdrawStatus())) {
            financeWithdrawTable.setStatus(entity.getWithdrawStatus());
        }
        //保存审核结果
        financeWithdrawRepository.save(financeWithdrawTable);
        //客户提币状态为 已完成
        if (Constants.MANAGER_COMPLETED_STATUS.equals(financeWithdrawTable.getWithdrawStatus())) {
            // Sent after the save but inside the transaction, so a send that throws rolls back the
            // approval.
            sendWithdrawActivityNotice(financeWithdrawTable);
        }
    }

    /**
     * Channel submit stage. It accepts only orders that are completed by the manager, PASSED, and
     * not yet submitted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceWithdrawApproveChannelSubmitEntity entity) throws ServiceException {
        FinanceWithdrawTable financeWithdrawTable = financeWithdrawRepository.findFirstById(entity.getId());
        //查询实体
        if (financeWithdrawTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        //判断状态 客户提币状态(已完成)、提币状态(通过)且提交状态(申请中)才能审核
        if (!Constants.MANAGER_COMPLETED_STATUS.equals(financeWithdrawTable.getWithdrawStatus())
                || !Constants.PASSED_STATUS.equals(financeWithdrawTable.getStatus())
                || !Constants.APPLY_STATUS.equals(financeWithdrawTable.getSubmitStatus())) {
            throw ServiceException.exception("cannot_appove");
        }
        //驳回时同步提币状态
        if (Constants.REJECTED_STATUS.equals(entity.getSubmitStatus())) {
            // Set before the copy, so the main status follows a rejection.
            financeWithdrawTable.setStatus(entity.getSubmitStatus());
        }
        //更新审核人，审核意见，审核时间和修改人信息
        BeanUtils.copyProperties(entity, financeWithdrawTable);
        // Set after the copy, so the server time always wins over any submitTime in the entity.
        financeWithdrawTable.setSubmitTime(new Date());

        //保存审核结果
        financeWithdrawRepository.save(financeWithdrawTable);
    }

    /**
     * Channel result stage. It can find the order by id or by serial alone, for a callback that
     * knows only the serial.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceWithdrawApproveChannelEntity entity) throws ServiceException {
        FinanceWithdrawTable financeWithdrawTable = entity.getId() != null ? financeWithdrawRepository.findFirstById(entity.getId()) : financeWithdrawRepository.getFirstBySerial(entity.getSerial());
        //查询实体
        if (financeWithdrawTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        // The stored id and serial are written back first. Otherwise, for a serial-only callback,
        // the copy below would put the request's null id onto the order.
        entity.setId(financeWithdrawTable.getId());
        entity.setSerial(financeWithdrawTable.getSerial());
        //判断状态 客户提币状态(已完成)、提币状态(通过)且回调状态(进行中)才能审核
        if (!Constants.MANAGER_COMPLETED_STATUS.equals(financeWithdrawTable.getWithdrawStatus())
                || !Constants.PASSED_STATUS.equals(financeWithdrawTable.getStatus())
                || !Constants.CALLBACE_PROCESSING_STATUS.equals(financeWithdrawTable.getCallbackStatus())) {
            throw ServiceException.exception("cannot_appove");
        }
        //更新审核人，审核意见，审核时间和修改人信息
        BeanUtils.copyProperties(entity, financeWithdrawTable);
        //保存审核结果
        financeWithdrawRepository.save(financeWithdrawTable);

        //返回失败，直接退款
        if (Constants.CALLBACE_FAIL_STATUS.equals(financeWithdrawTable.getCallbackStatus()) && financeWithdrawTable.getOperationType() != null && 1 == financeWithdrawTable.getOperationType()) {
            FinanceWithdrawRefundAddEntity financeWithdrawRefundAddEntity = new FinanceWithdrawRefundAddEntity();
            financeWithdrawRefundAddEntity.setCustomId(financeWithdrawTable.getCustomId());
            financeWithdrawRefundAddEntity.setAmount(financeWithdrawTable.getWithdrawAmount());
            financeWithdrawRefundAddEntity.setLogin(financeWithdrawTable.getLogin());
            financeWithdrawRefundAddEntity.setLoginType(financeWithdrawTable.getLoginType());
            financeWithdrawRefundAddEntity.setWithdrawId(financeWithdrawTable.getId());
            financeWithdrawRefundAddEntity.setWithdrawSerial(financeWithdrawTable.getSerial());
            financeWithdrawRefundAddEntity.setPlatform(financeWithdrawTable.getPlatform());
            financeWithdrawRefundAddEntity.setWithdrawTicket(financeWithdrawTable.getWithdrawTicket());

            financeWithdrawRefundAddEntity.setWithdrawCurrency(financeWithdrawTable.getWithdrawCurrency());
            financeWithdrawRefundAddEntity.setWithdrawRefundCurrency(financeWithdrawTable.getWithdrawCurrency());

            financeWithdrawRefundService.add(financeWithdrawRefundAddEntity);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(FinanceWithdrawDeleteEntity entity) throws ServiceException {
        // Ids that match no row are skipped; for example ids [1, 2, 99] with 99 missing deletes 1
        // and 2. The call fails only when no row matches at all.
        List<FinanceWithdrawTable> allByIdIn = financeWithdrawRepository.findAllByIdIn(entity.getIds());
        if (allByIdIn != null && allByIdIn.size() > 0) {
            //删除提币订单
            financeWithdrawRepository.delete(allByIdIn);
        } else {
            throw ServiceException.exception("info_not_found");
        }
    }

    @Override
    public ResultWithPagerDto<FinanceWithdrawDto> searchList(FinanceWithdrawSearchListEntity entity) throws ServiceException {
        // The count runs first so the pager can be built even when there are no rows; a null or
        // zero count returns an empty page without running the page query.
        Integer count = financeWithdrawMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<FinanceWithdrawView> financeWithdrawViews = financeWithdrawMapper.pageList(entity);
            if (financeWithdrawViews != null && financeWithdrawViews.size() > 0) {
                List<FinanceWithdrawDto> financeWithdrawDtos = transform(financeWithdrawViews, true);
                return ResultWithPagerDto.success(pageDto, financeWithdrawDtos);
            } else {
                // A positive count with an empty page is treated as an error, not as an empty
                // result.
                throw new ServiceException("system_error");
            }
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    @Override
    public BaseResultDto<List<FinanceWithdrawDto>> searchListExport(FinanceWithdrawSearchListEntity entity) throws ServiceException {
        // Uses the same page query as searchList, but skips the count and the remote balance
        // lookup, so exported rows carry no balance fields.
        List<FinanceWithdrawView> financeWithdrawViews = financeWithdrawMapper.pageList(entity);
        List<FinanceWithdrawDto> financeWithdrawDtos = new ArrayList<>(financeWithdrawViews.size());
        for (FinanceWithdrawView view : financeWithdrawViews) {
            FinanceWithdrawDto transform = transform(view);
            financeWithdrawDtos.add(transform);
        }
        return BaseResultDto.success(financeWithdrawDtos);
    }

    @Override
    public FinanceWithdrawTable getBySerial(String serial) throws ServiceException {
        // Returns null when no order has this serial, unlike searchSingle, which throws.
        return financeWithdrawRepository.getFirstBySerial(serial);
    }

    @Override
    public FinanceWithdrawDto searchSingle(Long id) throws ServiceException {
        // Reads the view rather than the table, so the DTO gets the joined view fields, and no
        // balances are added.
        FinanceWithdrawView view = financeWithdrawMapper.getOne(id);
        if (view == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(view);
    }

    /**
     * When isBalance is set, it sends one batched remote call for all listed accounts instead of
     * one call per row.
     */
    private List<FinanceWithdrawDto> transform(List<FinanceWithdrawView> financeWithdrawViews, boolean isBalance) {
        List<FinanceWithdrawDto> financeWithdrawDtos = new ArrayList<>(financeWithdrawViews.size());
        Map<String, AccountBalanceDto> dtoMap = null;
        if (isBalance) {
            List<CustomAccountLoginsEntity> accountLogins = new ArrayList<>(financeWithdrawViews.size());
            for (FinanceWithdrawView view : financeWithdrawViews) {
                CustomAccountLoginsEntity accountLogin = new CustomAccountLoginsEntity();
                accountLogin.setLogin(view.getLogin());
                accountLogin.setPlatform(view.getPlatform());
                accountLogins.add(accountLogin);
            }
            // The map is keyed by login text, so lookups below use String.valueOf; a null login
            // looks up "null". A row with no entry gets no balance fields.
            dtoMap = accountInfoFeignService.accountGetLogins(accountLogins);
        }

        for (FinanceWithdrawView view : financeWithdrawViews) {
            AccountBalanceDto accountBalanceDto = null;
            if (dtoMap != null) {
                accountBalanceDto = dtoMap.get(String.valueOf(view.getLogin()));
            }
            FinanceWithdrawDto transform = transform(view, accountBalanceDto);
            financeWithdrawDtos.add(transform);
        }
        return financeWithdrawDtos;
    }

    private FinanceWithdrawDto transform(FinanceWithdrawView financeWithdrawView) {
        return transform(financeWithdrawView, null);
    }

    /**
     * accountBalanceDto may be null, as in single reads and export; the balance, equity, credit,
     * floating and leverage fields are then left as copied.
     */
    private FinanceWithdrawDto transform(FinanceWithdrawView financeWithdrawView, AccountBalanceDto accountBalanceDto) {
        FinanceWithdrawDto dto = new FinanceWithdrawDto();
        BeanUtils.copyProperties(financeWithdrawView, dto);
        // The name is looked up only when a status exists; otherwise statusName keeps whatever the
        // copy gave it.
        if (financeWithdrawView.getStatus() != null) {
            dto.setStatusName(getStatusName(financeWithdrawView));
        }

        if (accountBalanceDto != null) {
            dto.setBalance(accountBalanceDto.getBalance());
            dto.setEquity(accountBalanceDto.getEquity());
            dto.setCredit(accountBalanceDto.getCredit());
            dto.setFloating(accountBalanceDto.getFloating());
            dto.setLeverage(accountBalanceDto.getLeverage());
        }

        return dto;
    }

    private String getStatusName(FinanceWithdrawView financeWithdrawView) {
        // The displayed name depends on all three of status, callbackStatus and withdrawStatus
        // together, and is then localized.
        return localeMessage.getMessage(TranslateUtil.statusToName(financeWithdrawView.getStatus(), financeWithdrawView.getCallbackStatus(), financeWithdrawView.getWithdrawStatus()));
    }

    /**
     * Each bound is resolved on its own: first the bank's value, then the channel's, then the
     * system config. For example, with bank min null, channel min 50, and no max on either, min is
     * 50 and max comes from FINANCE_WITHDRAW_MAX.
     */
    public void validated(FinanceWithdrawBaseAddEntity entity, SysRemitChannelTable sysRemitChannelTable, SysChannelBankTable sysChannelBankTable) throws ServiceException {
        List<String> codes = new ArrayList<String>(2);
        BigDecimal max = null;
        BigDecimal min = null;
        if (sysChannelBankTable != null) {
            if (sysChannelBankTable.getMinAmount() != null) {
                min = sysChannelBankTable.getMinAmount();
            }

            if (sysChannelBankTable.getMaxAmount() != null) {
                max = sysChannelBankTable.getMaxAmount();
            }
        }
        // A code is added only when neither the bank nor the channel sets this bound, so at most
        // two config codes are fetched.
        if (min == null && sysRemitChannelTable.getMinAmount() == null) {
            codes.add("FINANCE_WITHDRAW_MIN");
        } else if (min == null) {
            min = sysRemitChannelTable.getMinAmount();
        }

        if (max == null && sysRemitChannelTable.getMaxAmount() == null) {
            codes.add("FINANCE_WITHDRAW_MAX");
        } else if (max == null) {
            max = sysRemitChannelTable.getMaxAmount();
        }

        if (codes != null && codes.size() > 0) {
            List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
            // Fewer rows than codes requested means a limit would stay null, so the call fails
            // here before the comparisons below.
            if (configTables == null || configTables.size() < codes.size()) {
                throw new ServiceException("system_error");
            }

            for (SysConfigTable configTable : configTables) {
                if ("FINANCE_WITHDRAW_MAX".equals(configTable.getCode())) {
                    try {
                        // A config value that is not a valid decimal fails with system_error
                        // rather than being skipped.
                        max = new BigDecimal(configTable.getValue());
                    } catch (NumberFormatException e) {
                        throw new ServiceException("system_error");
                    }
                }

                if ("FINANCE_WITHDRAW_MIN".equals(configTable.getCode())) {
                    try {
                        min = new BigDecimal(configTable.getValue());
                    } catch (NumberFormatException e) {
                        throw new ServiceException("system_error");
                    }
                }
            }
        }

        // The bounds are inclusive: an amount equal to min or max passes. The message truncates
        // the limit, so min 50.5 with currency USD gives the localized text followed by "50USD".
        if (entity.getAmount().compareTo(min) < 0) {
            throw new ServiceException(
                    localeMessage.getMessage(
                            "finance_withdraw_amount_less_than",
                            "finance_withdraw_amount_less_than"
                    ) + min.intValue() + entity.getCurrency()
            );
        }

        if (entity.getAmount().compareTo(max) > 0) {
            throw new ServiceException(
                    localeMessage.getMessage(
                            "finance_withdraw_amount_greater_than",
                            "finance_withdraw_amount_greater_than"
                    ) + max.intValue() + entity.getCurrency()
            );
        }


    }

    /**
     * Any channel code that does not exist fails, so callers always get a non-null channel.
     */
    private SysRemitChannelTable getChannel(String channelCode) throws ServiceException {
        SysRemitChannelTable sysRemitChannelTable = sysRemitChannelService.getSysRemitChannelByCode(channelCode);

        if (sysRemitChannelTable == null) {
            throw new ServiceException("finance_withdraw_channel_not_empty");
        }

        return sysRemitChannelTable;
    }

    private SysChannelBankTable getBank(SysRemitChannelTable channelTable, FinanceWithdrawBaseAddEntity entity) throws ServiceException {
        SysChannelBankTable sysChannelBankTable = null;
        // A bank is looked up only when the channel's bankValid is exactly 1; any other value,
        // including null, returns null.
        if (channelTable.getBankValid() != null && channelTable.getBankValid().equals(1)) {
            // The bank is looked up by bankCode within this channel's code, so the same bank code
            // under another channel does not match.
            sysChannelBankTable = sysChannelBankService.getByCode(entity.getBankCode(), channelTable.getCode());
            if (sysChannelBankTable == null) {
                throw new ServiceException("system_error");
            }
        }

        return sysChannelBankTable;
    }

    /**
     * Gives the amount taken from the trading account. Unlike transformAmount, a missing rate is
     * an error here, and the result always has two decimals.
     */
    private BigDecimal getWithdrawAmount(FinanceWithdrawTable financeWithdrawTable) throws ServiceException {
        BigDecimal withdrawAmount = null;
        BigDecimal rate = null;
        // Throws if withdrawCurrency is null; in save it is set just before this call, from the
        // login or the channel currency.
        if (financeWithdrawTable.getWithdrawCurrency().equals(financeWithdrawTable.getCurrency())) {
            withdrawAmount = financeWithdrawTable.getAmount();
        } else {
            //查询货币汇率
            rate = financeRateService.getRate(financeWithdrawTable.getCurrency(), financeWithdrawTable.getWithdrawCurrency(), 1);
            if (rate == null) {
                throw ServiceException.exception();
            }
            withdrawAmount = financeWithdrawTable.getAmount().multiply(rate);
        }

        // ROUND_UP rounds away from zero: 100 with rate 0.1234567 gives 12.34567, which becomes
        // 12.35, and an unconverted 10.001 becomes 10.01.
        return withdrawAmount.setScale(2, BigDecimal.ROUND_UP);
    }

    /**
     * The same message is sent to two activity topics; its amount is the order's amount in channel
     * currency, not withdrawAmount.
     */
    private void sendWithdrawActivityNotice(FinanceWithdrawTable table) throws ServiceException {
        CustomActivityMidyearTenPercentGiveWithdrawEntity entity = new CustomActivityMidyearTenPercentGiveWithdrawEntity();
        entity.setPlatform(table.getPlatform());
        entity.setCustomId(table.getCustomId());
        entity.setLogin(table.getLogin());
        entity.setAmount(table.getAmount());

        //中期 赠金10%做单交易活动
        mqSendService.send("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_WITHDRAW", entity);
        //提币2%活动
        mqSendService.send("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_WITHDRAW", entity);
    }

    private String getOrderNo() {
        // Serials start with "PW"; save does not check them against existing orders.
        String orderNo = GetRandom.getOrderNo("PW");
        return orderNo;
    }
}
