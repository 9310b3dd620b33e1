/*
 * Runs agent withdrawal records through a chain of guarded state changes on
 * FinanceAgentWithdrawTable. save checks the channel, bank, agent and customer, refuses while the
 * agent has an open request, fills in the rate, amounts, serial and starting statuses, stores the
 * row and mails a notice. Each later step loads the row by id (the channel callback can also use
 * the serial), tests its statuses through approvable, copies the request onto the row with
 * BeanUtils and saves it, so a step only succeeds in the state the previous step left behind. The
 * class-level transaction rolls back on any exception. Listing, export and single lookups read
 * mapper views and add a localized status name.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceAgentWithdrawMapper;
import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.dao.repository.FinanceAgentWithdrawRepository;
import com.crm.pay.service.FinanceAgentWithdrawService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.SysChannelBankService;
import com.crm.pay.service.SysRemitChannelService;
import com.crm.pay.service.UserInfoService;
import com.crm.pay.service.impl.base.BaseFinanceWithdrawSendEmailServiceImpl;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.finance.withdraw.FinanceAgentWithdrawDto;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawBankAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawBankTelegraphicAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawCardAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawDigitalCurrencyAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawSearchListEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceAgentWithdrawWalletAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveChannelSubmitEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawApproveSalesEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawBaseAddEntity;
import com.crm.rely.backend.core.entity.finance.withdraw.FinanceWithdrawCancelEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceAgentWithdrawTable;
import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.core.pojo.view.FinanceAgentWithdrawView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.TranslateUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 代理提现: 与客户提现同一流程 申请 → 销售/经理审核 → 完成 → 提交渠道 → 渠道回调, 单号前缀 PWC
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class FinanceAgentWithdrawServiceImpl extends BaseFinanceWithdrawSendEmailServiceImpl implements FinanceAgentWithdrawService {
    private final static Logger log = LoggerFactory.getLogger(FinanceAgentWithdrawServiceImpl.class);

    @Autowired
    private LocaleMessage localeMessage;

    @Autowired
    private FinanceAgentWithdrawRepository repository;

    @Autowired
    private FinanceAgentWithdrawMapper mapper;

    /**
     * Used only for validated(entity, channel, bank) in save, so agent requests pass the same
     * checks as client withdrawals.
     */
    @Autowired
    private FinanceWithdrawServiceImpl financeWithdrawService;

    @Autowired
    private SysRemitChannelService sysRemitChannelService;

    @Autowired
    private SysChannelBankService sysChannelBankService;

    @Autowired
    private FinanceRateService financeRateService;

    /**
     * Read only to find the customer by cId; the customer's name is written onto the row.
     */
    @Autowired
    private CustomInfoRepository customInfoRepository;

    /**
     * The agent record supplies the salesId that is stored with the request.
     */
    @Autowired
    private UserInfoService userInfoService;

    /**
     * Each add entry point only chooses the notice template name; validation and storage are
     * shared in save.
     */
    @Override
    public BaseResultDto<Object> saveBank(FinanceAgentWithdrawBankAddEntity entity) throws Exception {
        return save(entity, "FINANCE_WITHDRAW_BANK_NOTICE_NAME");
    }

    @Override
    public BaseResultDto<Object> saveBank(FinanceAgentWithdrawBankTelegraphicAddEntity entity) throws Exception {
        return save(entity, "FINANCE_WITHDRAW_BANK_TELEGRAPHIC_NOTICE_NAME");
    }

    @Override
    public BaseResultDto<Object> saveBank(FinanceAgentWithdrawCardAddEntity entity) throws Exception {
        return save(entity, "FINANCE_WITHDRAW_CARD_NOTICE_NAME");
    }

    @Override
    public BaseResultDto<Object> saveDigital(FinanceAgentWithdrawDigitalCurrencyAddEntity entity) throws Exception {
        return save(entity, "FINANCE_WITHDRAW_DIGITAL_NOTICE_NAME");
    }

    @Override
    public BaseResultDto<Object> saveWallet(FinanceAgentWithdrawWalletAddEntity entity) throws Exception {
        return save(entity, "FINANCE_WITHDRAW_WALLET_NOTICE_NAME");
    }

    /**
     * Order matters here: the channel and bank are resolved first because validated and the
     * currency fields depend on them, and the open-request check runs only after validation has
     * passed.
     */
    private BaseResultDto<Object> save(FinanceWithdrawBaseAddEntity entity, String templateName) throws ServiceException {
        // A missing bank code defaults to the pay type, so a bank lookup for a channel with
        // bankValid 1 then searches for a bank whose code equals the channel code.
        if (Strings.isNullOrEmpty(entity.getBankCode())) {
            entity.setBankCode(entity.getPayType());
        }
        // The pay type is the remit channel code; an unknown code is reported as
        // finance_withdraw_channel_not_empty.
        SysRemitChannelTable channel = sysRemitChannelService.getSysRemitChannelByCode(entity.getPayType());
        if (channel == null) {
            throw new ServiceException("finance_withdraw_channel_not_empty");
        }
        if (!entity.getChannelType().equals(channel.getType())) {
            throw new ServiceException("system_error");
        }
        // The currency always comes from the channel and replaces whatever the request sent.
        entity.setCurrency(channel.getCurrency());
        SysChannelBankTable bank = null;
        // The bank is looked up only when bankValid is exactly 1; a null or any other value skips
        // the lookup and leaves bank null.
        if (Integer.valueOf(1).equals(channel.getBankValid())) {
            bank = sysChannelBankService.getByCode(entity.getBankCode(), channel.getCode());
            if (bank == null) {
                throw new ServiceException("system_error");
            }
        }
        // Example: a channel with bankValid 1 takes the transform currency from the matched bank;
        // otherwise it takes the channel's own transformCurrency.
        entity.setTransformCurrency(bank != null ? bank.getCurrency() : channel.getTransformCurrency());

        UserInfoTable agent = userInfoService.findById(entity.getAgentId());
        // The customer is matched on cId through a JPA specification.
        CustomInfoTable custom = customInfoRepository.findOne((root, query, cb) -> cb.equal(root.get("cId"), entity.getCId()));
        // A missing agent or a missing customer both produce the same user_not_exist_error.
        if (agent == null || custom == null) {
            throw new ServiceException("user_not_exist_error");
        }
        financeWithdrawService.validated(entity, channel, bank);
        //未结束的提现单(申请中, 或已通过且渠道未回调)
        if (repository.countByAgentIdAndStatus(agent.getId(), Constants.APPLY_STATUS) > 0
                || repository.countByAgentIdAndStatusAndCallbackStatus(agent.getId(), Constants.PASSED_STATUS, Constants.CALLBACE_PROCESSING_STATUS) > 0) {
            // Cancelled, rejected or callback-finished requests no longer count as open, so after
            // one of those the agent may apply again.
            throw new ServiceException("finance_agent_withdraw_processing");
        }

        FinanceAgentWithdrawTable table = new FinanceAgentWithdrawTable();
        // Copies every property with a matching name from the request; the fields set below then
        // override or complete the row.
        BeanUtils.copyProperties(entity, table);
        BigDecimal rate = null;
        // A failed rate lookup is only logged: rate and transformAmount stay null and the request
        // is still saved.
        try {
            rate = financeRateService.getRate(table.getCurrency(), table.getTransformCurrency(), 1);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        table.setRate(rate);
        // Example: amount 100.00 at rate 7.10 gives transformAmount 710.0000, because BigDecimal
        // multiply adds the scales of its operands.
        table.setTransformAmount(rate == null ? null : table.getAmount().multiply(rate));
        table.setWithdrawCurrency(table.getCurrency());
        // ROUND_UP rounds away from zero at two decimal places, so 10.001 becomes 10.01;
        // withdrawCurrency simply mirrors the channel currency.
        table.setWithdrawAmount(table.getAmount().setScale(2, BigDecimal.ROUND_UP));
        // A channel callback can send this serial back, and channel() resolves the row through
        // getBySerial.
        table.setSerial(GetRandom.getOrderNo("PWC"));
        table.setName(CustomInfoUtil.getName(custom));
        // The sales owner is taken from the agent record, not from the request.
        table.setSalesId(agent.getSalesId());
        // The later guards test these starting values: sales approval needs status and salesStatus
        // at APPLY, manager approval needs MANAGER_PENDING, channel submission needs submitStatus
        // at APPLY, and the callback needs CALLBACE_PROCESSING.
        table.setStatus(Constants.APPLY_STATUS);
        table.setWithdrawStatus(Constants.MANAGER_PENDING_STATUS);
        table.setCallbackStatus(Constants.CALLBACE_PROCESSING_STATUS);
        table.setSalesStatus(Constants.APPLY_STATUS);
        table.setSubmitStatus(Constants.APPLY_STATUS);
        repository.save(table);

        // The notice helper takes a FinanceWithdrawTable, so the agent row is copied into one by
        // matching property names and given the channel name.
        FinanceWithdrawTable mail = new FinanceWithdrawTable();
        BeanUtils.copyProperties(table, mail);
        mail.setRemitChannelName(channel.getName());
        // A missing notice config makes this call throw, which rolls back the saved row through
        // the class transaction; a failed send inside the helper does not roll it back.
        sendWithdrawEmail(mail, templateName);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto<Object> cancel(FinanceWithdrawCancelEntity entity) throws Exception {
        // Only a row still at APPLY can be cancelled; CANCEL_STATUS takes it out of save's
        // open-request count.
        FinanceAgentWithdrawTable table = found(repository.findFirstById(entity.getId()));
        if (!Constants.APPLY_STATUS.equals(table.getStatus())) {
            throw ServiceException.exception("not_cancel");
        }
        table.setStatus(Constants.CANCEL_STATUS);
        repository.save(table);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto<Object> approve(FinanceWithdrawApproveEntity entity) throws Exception {
        // Manager approval is allowed only while the manager step is pending and the request is
        // still at APPLY; the sales status is not tested here.
        FinanceAgentWithdrawTable table = found(repository.findFirstById(entity.getId()));
        approvable(Constants.MANAGER_PENDING_STATUS.equals(table.getWithdrawStatus())
                && Constants.APPLY_STATUS.equals(table.getStatus()));
        // copyProperties also copies null values, so every same-named property of the request,
        // statuses included, replaces the row's value.
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
        return BaseResultDto.success();
    }

    @Override
    public void approve(FinanceWithdrawApproveSalesEntity entity) throws ServiceException {
        // Sales review: status is excluded from the copy and its value lands in salesStatus
        // instead. A pass therefore leaves status at APPLY for the manager step, while a rejection
        // is also written to status and ends the request.
        FinanceAgentWithdrawTable table = found(repository.findFirstById(entity.getId()));
        approvable(Constants.APPLY_STATUS.equals(table.getStatus())
                && Constants.APPLY_STATUS.equals(table.getSalesStatus()));
        BeanUtils.copyProperties(entity, table, "status");
        table.setSalesStatus(entity.getStatus());
        if (Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            table.setStatus(entity.getStatus());
        }
        repository.save(table);
    }

    @Override
    public BaseResultDto<Object> complete(FinanceWithdrawApproveManagerEntity entity) throws Exception {
        FinanceAgentWithdrawTable table = found(repository.findFirstById(entity.getId()));
        // Completion needs the manager step in processing on a passed request.
        approvable(Constants.MANAGER_PROCESSING_STATUS.equals(table.getWithdrawStatus())
                && Constants.PASSED_STATUS.equals(table.getStatus()));
        BeanUtils.copyProperties(entity, table);
        // A MANAGER_FAIL result is also written to status, so the row no longer meets the PASSED
        // test that submission and the callback require.
        if (Constants.MANAGER_FAIL_STATUS.equals(entity.getWithdrawStatus())) {
            table.setStatus(entity.getWithdrawStatus());
        }
        repository.save(table);
        return BaseResultDto.success();
    }

    @Override
    public void approve(FinanceWithdrawApproveChannelSubmitEntity entity) throws ServiceException {
        // Channel submission needs a completed manager step, a passed request and no earlier
        // submission; AllLandPayServiceImpl calls it with submitStatus PASSED after it has posted
        // a payout.
        FinanceAgentWithdrawTable table = found(repository.findFirstById(entity.getId()));
        approvable(Constants.MANAGER_COMPLETED_STATUS.equals(table.getWithdrawStatus())
                && Constants.PASSED_STATUS.equals(table.getStatus())
                && Constants.APPLY_STATUS.equals(table.getSubmitStatus()));
        // A rejected submission ends the request by moving status off PASSED.
        if (Constants.REJECTED_STATUS.equals(entity.getSubmitStatus())) {
            table.setStatus(entity.getSubmitStatus());
        }
        BeanUtils.copyProperties(entity, table);
        // The submit time is set after the copy, so the server time always replaces any submitTime
        // carried by the request.
        table.setSubmitTime(new Date());
        repository.save(table);
    }

    /**
     * 渠道回调: 回调只带单号时按单号查
     */
    @Override
    public BaseResultDto<Object> channel(FinanceWithdrawApproveChannelEntity entity) throws Exception {
        // A callback that has only the serial, as AllLandPayServiceImpl.withdrawCallback sends, is
        // resolved through getBySerial; when nothing matches, found raises info_not_found.
        FinanceAgentWithdrawTable table = found(entity.getId() != null
                ? repository.findFirstById(entity.getId()) : getBySerial(entity.getSerial()));
        // Requiring CALLBACE_PROCESSING means a repeated callback after a final result fails with
        // cannot_appove instead of overwriting that result.
        approvable(Constants.MANAGER_COMPLETED_STATUS.equals(table.getWithdrawStatus())
                && Constants.PASSED_STATUS.equals(table.getStatus())
                && Constants.CALLBACE_PROCESSING_STATUS.equals(table.getCallbackStatus()));
        // id and serial are excluded so a serial-only callback, whose id is null, cannot blank the
        // row's key or change its serial.
        BeanUtils.copyProperties(entity, table, "id", "serial");
        repository.save(table);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultWithPagerDto<List<FinanceAgentWithdrawDto>> searchList(FinanceAgentWithdrawSearchListEntity entity) throws Exception {
        // Counts first so PageDto.format can set the page on the entity before the page query
        // runs; a null or zero count skips that query and returns an empty list.
        Integer count = mapper.countList(entity);
        entity.setPage(PageDto.format(entity, count));
        BaseResultWithPagerDto<List<FinanceAgentWithdrawDto>> result = new BaseResultWithPagerDto<>();
        result.setCode(200);
        result.setMsg("success");
        result.setPager(entity.getPage());
        result.setData(count != null && count > 0 ? transform(mapper.pageList(entity)) : new ArrayList<>());
        return result;
    }

    @Override
    public BaseResultDto<List<FinanceAgentWithdrawDto>> export(FinanceAgentWithdrawSearchListEntity entity) throws Exception {
        // Export runs the same page query without a count or page formatting, using whatever
        // paging the entity already holds.
        return BaseResultDto.success(transform(mapper.pageList(entity)));
    }

    @Override
    public FinanceAgentWithdrawDto searchSingle(Long id) throws Exception {
        // A missing view raises info_not_found rather than returning null.
        FinanceAgentWithdrawView view = mapper.getOne(id);
        if (view == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(view);
    }

    @Override
    public FinanceAgentWithdrawTable getBySerial(String serial) throws ServiceException {
        // Matches a row by serial; channel() passes the result through found.
        return repository.findOne((root, query, cb) -> cb.equal(root.get("serial"), serial));
    }

    private List<FinanceAgentWithdrawDto> transform(List<FinanceAgentWithdrawView> views) {
        return views.stream().map(this::transform).collect(Collectors.toList());
    }

    private FinanceAgentWithdrawDto transform(FinanceAgentWithdrawView view) {
        FinanceAgentWithdrawDto dto = new FinanceAgentWithdrawDto();
        BeanUtils.copyProperties(view, dto);
        // The display name is derived from status, callbackStatus and withdrawStatus together and
        // then localized; rows with a null status keep a null name.
        if (view.getStatus() != null) {
            dto.setStatusName(localeMessage.getMessage(TranslateUtil.statusToName(view.getStatus(), view.getCallbackStatus(), view.getWithdrawStatus())));
        }
        return dto;
    }

    /**
     * Turns a missing row into info_not_found, so each step can chain the lookup and the check in
     * one expression.
     */
    private static FinanceAgentWithdrawTable found(FinanceAgentWithdrawTable table) throws ServiceException {
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return table;
    }

    /**
     * Every failed state guard reports the same cannot_appove key.
     */
    private static void approvable(boolean ok) throws ServiceException {
        if (!ok) {
            throw ServiceException.exception("cannot_appove");
        }
    }
}
