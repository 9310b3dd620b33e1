/*
 * Records agent-initiated transfers between two trading logins, moves them through approval
 * states, and lists them for customers and managers. save checks both logins and the agent link,
 * converts the amount into each login's currency, and stores the row with the status APPLY and
 * manager-pending sides before emailing staff. The first approve overload acts on that initial
 * state, and the manager overload acts on the processed/passed state. Once both sides are
 * completed, either overload can publish an activity-deposit message. The search methods count
 * through the mapper first and then map table or view rows to DTOs by matching property names.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceAgentTransferMapper;
import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.dao.repository.FinanceAgentTransferRepository;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceAgentTransferService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.UserInfoService;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.agent.transfer.FinanceAgentTransferInfoDto;
import com.crm.rely.backend.core.dto.finance.agent.transfer.FinanceAgentTransferSearchDto;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveMqAddEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.agent.transfer.FinanceAgentTransferSearchEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceAgentTransferTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.FinanceAgentTransferView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinanceAgentTransferServiceImpl implements FinanceAgentTransferService {


    @Autowired
    private LocaleMessage localeMessage;
    @Autowired
    private FinanceAgentTransferRepository repository;
    @Autowired
    private FinanceAgentTransferMapper mapper;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private FinanceRateService financeRateService;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private EmailService emailService;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private UserInfoService userInfoService;

    /**
     * Runs in one transaction: any exception, including the ServiceException thrown by
     * sendTransferEmail when its config is missing, rolls back the inserted row, while failures
     * inside the email/queue try block are only printed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto save(FinanceAgentTransferAddEntity entity) throws ServiceException {
        // The withdraw side is looked up by the caller-supplied customer id, and its login must
        // belong to that same customer (getByCustomIdAndLogin), whereas the deposit login is
        // looked up by login alone and its owner is derived from it.
        CustomInfoTable withdrawCustomInfoTable = customInfoRepository.getFirstById(entity.getWithdrawCustomId());
        if (withdrawCustomInfoTable == null) {
            throw new ServiceException("fail");
        }
        String withdrawName = CustomInfoUtil.getName(withdrawCustomInfoTable);
        String orderNo = getOrderNo();

        CustomLoginTable withdrawCustomLoginTable = customLoginService.getByCustomIdAndLogin(entity.getWithdrawCustomId(), entity.getWithdrawLogin());

        CustomLoginTable depositCustomLoginTable = customLoginService.getByLogin(entity.getDepositLogin());
        if (depositCustomLoginTable == null || withdrawCustomLoginTable == null) {
            throw new ServiceException("system_error");
        }

        CustomInfoTable depositCustomInfoTable = customInfoRepository.getFirstById(depositCustomLoginTable.getCustomId());

        if (depositCustomInfoTable == null) {
            throw new ServiceException("fail");
        }

        // The transfer is only allowed when the withdrawing customer's ibId equals the deposit
        // login's agentId; a customer without an ibId is always rejected.
        if (withdrawCustomInfoTable.getIbId() == null || !withdrawCustomInfoTable.getIbId().equals(depositCustomLoginTable.getAgentId())) {
            throw new ServiceException("not_permit");
        }

        String depositName = CustomInfoUtil.getName(depositCustomInfoTable);

        // Both sides pass USD and the login's currency to the rate service, but they round in
        // opposite directions: if both conversions gave 123.456, the deposit would be 123.45
        // (DOWN) and the withdrawal 123.46 (UP).
        BigDecimal depositAmount = financeRateService.getRateAmount("USD", depositCustomLoginTable.getCurrency(), 0, entity.getAmount()).setScale(2, BigDecimal.ROUND_DOWN);

        BigDecimal withdrawAmount = financeRateService.getRateAmount("USD", withdrawCustomLoginTable.getCurrency(), 1, entity.getAmount()).setScale(2, BigDecimal.ROUND_UP);

        FinanceAgentTransferTable financeTransferTable = new FinanceAgentTransferTable();
        financeTransferTable.setAddIp(entity.getAddIp());
        financeTransferTable.setAddTime(entity.getAddTime());
        financeTransferTable.setAddUser(entity.getAddUser());
        financeTransferTable.setAmount(entity.getAmount());

        financeTransferTable.setWithdrawCustomId(withdrawCustomInfoTable.getId());
        financeTransferTable.setWithdrawName(withdrawName);
        financeTransferTable.setSerial(orderNo);
        financeTransferTable.setWithdrawCId(withdrawCustomInfoTable.getCId());
        financeTransferTable.setWithdrawCustomId(withdrawCustomInfoTable.getId());

        financeTransferTable.setDepositName(depositName);
        financeTransferTable.setDepositCId(depositCustomInfoTable.getCId());
        financeTransferTable.setDepositCustomId(depositCustomInfoTable.getId());
        financeTransferTable.setDepositAmount(depositAmount);
        financeTransferTable.setDepositCurrency(depositCustomLoginTable.getCurrency());
        financeTransferTable.setDepositPlatform(depositCustomLoginTable.getPlatform());
        financeTransferTable.setDepositLogin(depositCustomLoginTable.getLogin());

        // A new row starts with the overall status APPLY and both sides manager-pending, which is
        // exactly the state that the first approve overload requires.
        financeTransferTable.setDepositStatus(Constants.MANAGER_PENDING_STATUS);
        financeTransferTable.setDepositType(depositCustomLoginTable.getType());

        financeTransferTable.setWithdrawAmount(withdrawAmount);
        financeTransferTable.setWithdrawCurrency(withdrawCustomLoginTable.getCurrency());
        financeTransferTable.setWithdrawLogin(withdrawCustomLoginTable.getLogin());
        financeTransferTable.setWithdrawPlatform(withdrawCustomLoginTable.getPlatform());
        financeTransferTable.setWithdrawType(withdrawCustomLoginTable.getType());

        financeTransferTable.setStatus(Constants.APPLY_STATUS);
        financeTransferTable.setWithdrawStatus(Constants.MANAGER_PENDING_STATUS);

        financeTransferTable.setWithdrawAgentId(withdrawCustomLoginTable.getAgentId());
        // Sales ids are resolved from each login's agent id through UserInfoService, so the agent
        // ids must be set on the table before these calls.
        financeTransferTable.setWithdrawSalesId(userInfoService.getSalesIdById(financeTransferTable.getWithdrawAgentId()));

        financeTransferTable.setDepositAgentId(depositCustomLoginTable.getAgentId());
        financeTransferTable.setDepositSalesId(userInfoService.getSalesIdById(financeTransferTable.getDepositAgentId()));
        // Stored flag later read by validActivityTwoPercentGiveStatus; a null or 0 value means no
        // activity message is ever sent for this transfer.
        financeTransferTable.setActivityTwoPercentGive(entity.getActivityTwoPercentGive());

        repository.save(financeTransferTable);

        // Sent after save so the generated serial and amounts are already on the table; the email
        // content comes entirely from the row, not from the request entity.
        sendTransferEmail(financeTransferTable);


        return BaseResultDto.success();
    }

    /**
     * Notifies the staff recipients listed in the config value FINANCE_TRANSFER_EMAIL_NOTICE, and
     * records a web notice keyed by the withdrawing customer's CId.
     */
    private void sendTransferEmail(FinanceAgentTransferTable table) throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("FINANCE_TRANSFER_EMAIL_NOTICE");
        // Missing config throws before the try block, so it propagates and aborts the calling
        // transaction.
        if (sysConfigTable == null) {
            throw new ServiceException("system_error");
        }
        String users = sysConfigTable.getValue();
        if (users == null) {
            throw new ServiceException("system_error");
        }
        Map<String, String> map = new HashMap<>(8);
        map.put("V_C_ID_V", String.valueOf(table.getWithdrawCId()));
        map.put("V_NAME_V", table.getWithdrawName());
        map.put("V_SERIAL_V", table.getSerial());
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(table.getAddTime()));
        // Concatenating with "" renders a null login as the text "null" instead of throwing.
        map.put("V_DEPOSIT_LOGIN_V", table.getDepositLogin() + "");

        // Amounts are formatted through double to two decimals, e.g. 123.4 becomes "123.40"; a
        // null amount becomes an empty string.
        map.put("V_DEPOSIT_AMOUNT_V", table.getDepositAmount() == null ? "" : String.format("%.2f", table.getDepositAmount().doubleValue()));
        map.put("V_CURRENCY_TYPE_V", table.getDepositCurrency());

        map.put("V_WITHDRAW_LOGIN_V", table.getWithdrawLogin() + "");
        map.put("V_WITHDRAW_AMOUNT_V", table.getWithdrawAmount() == null ? "" : String.format("%.2f", table.getWithdrawAmount().doubleValue()));
        map.put("V_WITHDRAW_CURRENCY_V", table.getWithdrawCurrency());
        map.put("V_DATE_TIME_V", DateUtil.formatTime());

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO TRANSFER");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.FINANCE_TRANSFER_NOTICE);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("FINANCE_TRANSFER_NOTICE_NAME");
        sysEmailSendEntity.setUsers(users);
        // Email and queue failures are caught and printed only, so a delivery problem never undoes
        // the saved transfer. If sendEmail throws, the notice record is not queued.
        try {
            emailService.sendEmail(sysEmailSendEntity);
            WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, table.getWithdrawCId());
            mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the requested amount against the integer config values FINANCE_TRANSFER_MAX and
     * FINANCE_TRANSFER_MIN; fewer than two config rows or a non-integer value gives system_error.
     */
    @Override
    public void validated(FinanceAgentTransferAddEntity entity) throws ServiceException {
        List<String> codes = new ArrayList<>(2);
        codes.add("FINANCE_TRANSFER_MAX");
        codes.add("FINANCE_TRANSFER_MIN");
        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
        if (configTables == null || configTables.size() < 2) {
            throw new ServiceException("system_error");
        }
        // A bound whose code is not among the returned rows keeps its default of 0.
        int max = 0, min = 0;
        for (SysConfigTable sysConfigTable : configTables) {
            if ("FINANCE_TRANSFER_MAX".equals(sysConfigTable.getCode())) {
                try {
                    max = Integer.parseInt(sysConfigTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
            if ("FINANCE_TRANSFER_MIN".equals(sysConfigTable.getCode())) {
                try {
                    min = Integer.parseInt(sysConfigTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
        }

        // Because min is an integer, truncating a non-negative amount gives the same outcome as an
        // exact comparison: with min 10, 9.99 truncates to 9 and is rejected, while 10.00 passes.
        // The message appends the bound, e.g. "...10".
        if (entity.getAmount().intValue() < min) {
            throw new ServiceException(localeMessage.getMessage("finance_transfer_amount_less_than", "finance_transfer_amount_less_than") + min);
        }
        // The maximum is compared exactly, so with max 5000, 5000.00 passes and 5000.01 is
        // rejected.
        if (entity.getAmount().compareTo(BigDecimal.valueOf(max)) > 0) {
            throw new ServiceException(localeMessage.getMessage("finance_transfer_amount_greater_than", "finance_transfer_amount_greater_than") + max);
        }
    }

    /**
     * Customer-side listing: the count query decides the pager and short-circuits the row query
     * when it is null or zero. An empty row list still returns the pager with no data.
     */
    @Override
    public ResultWithPagerDto<FinanceAgentTransferSearchDto> customSearchList(FinanceAgentTransferSearchEntity entity) throws ServiceException {
        Integer count = mapper.countCustomBySearch(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceAgentTransferTable> financeTransferTables = mapper.listCustomBySearch(entity);
        if (financeTransferTables == null || financeTransferTables.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<FinanceAgentTransferSearchDto> financeTransferSearchDtos = new ArrayList<>(financeTransferTables.size());
        for (FinanceAgentTransferTable financeTransferTable : financeTransferTables) {
            FinanceAgentTransferSearchDto financeTransferSearchDto = new FinanceAgentTransferSearchDto();
            // Copies properties with matching names from the table row; DTO fields without a
            // same-named table property stay unset.
            BeanUtils.copyProperties(financeTransferTable, financeTransferSearchDto);
            financeTransferSearchDtos.add(financeTransferSearchDto);
        }

        return ResultWithPagerDto.success(pageDto, financeTransferSearchDtos);
    }

    /**
     * First-stage approval: the row must still have the overall status APPLY with both sides
     * manager-pending, otherwise cannot_appove is thrown, so the same row cannot pass this stage
     * twice.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceAgentTransferApproveEntity entity) throws ServiceException {
        FinanceAgentTransferTable financeTransferTable = repository.findFirstById(entity.getId());
        if (financeTransferTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        if (!Constants.MANAGER_PENDING_STATUS.equals(financeTransferTable.getDepositStatus()) || !Constants.APPLY_STATUS.equals(financeTransferTable.getStatus()) || !Constants.MANAGER_PENDING_STATUS.equals(financeTransferTable.getWithdrawStatus())) {
            throw ServiceException.exception("cannot_appove");
        }

        // Copies every matching property of the request onto the loaded row, so the request
        // carries the new statuses; null request values are copied over as well.
        BeanUtils.copyProperties(entity, financeTransferTable);
        repository.save(financeTransferTable);


        // Only when this approval completes both sides does the customer get an email and the
        // deposit login's cumulative amount grow by depositAmount, the currency-converted figure
        // rather than the USD amount.
        if (Constants.MANAGER_COMPLETED_STATUS.equals(financeTransferTable.getDepositStatus()) && Constants.MANAGER_COMPLETED_STATUS.equals(financeTransferTable.getWithdrawStatus())) {
            sendCustomTransferEmail(financeTransferTable);
            customLoginService.updateCumulativeAmount(financeTransferTable.getDepositLogin(), financeTransferTable.getDepositAmount());

            // The activity message is additionally gated on the overall status being PASSED and
            // the activity flag being set.
            this.sendDepositActivityNotice(financeTransferTable);
        }

    }

    /**
     * Manager-stage approval: requires the overall status PASSED with both sides processing, then
     * applies the request's properties. Unlike the first overload, it sends no customer email and
     * does not update the cumulative amount.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceAgentTransferApproveManagerEntity entity) throws ServiceException {
        FinanceAgentTransferTable financeTransferTable = repository.findFirstById(entity.getId());
        if (financeTransferTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        if (!Constants.MANAGER_PROCESSING_STATUS.equals(financeTransferTable.getDepositStatus()) || !Constants.PASSED_STATUS.equals(financeTransferTable.getStatus()) || !Constants.MANAGER_PROCESSING_STATUS.equals(financeTransferTable.getWithdrawStatus())) {
            throw ServiceException.exception("cannot_appove");
        }

        BeanUtils.copyProperties(entity, financeTransferTable);
        repository.save(financeTransferTable);

        // Publishes the activity message only if the copied statuses leave both sides completed
        // and the flag is set.
        this.sendDepositActivityNotice(financeTransferTable);
    }

    /**
     * Deletes only the ids that exist; unknown ids are skipped silently, and info_not_found is
     * thrown only when none of them match.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(FinanceAgentTransferDeleteEntity entity) throws ServiceException {
        List<FinanceAgentTransferTable> allByIdIn = repository.findAllByIdIn(entity.getIds());
        if (allByIdIn == null || allByIdIn.size() <= 0) {
            throw ServiceException.exception("info_not_found");
        }

        repository.delete(allByIdIn);
    }

    /**
     * Manager listing shares the row mapping with the export; the count is used only for the pager
     * and to skip the row query when there are no matches.
     */
    @Override
    public ResultWithPagerDto<FinanceAgentTransferSearchDto> managerSearchList(FinanceAgentTransferSearchEntity entity) throws ServiceException {
        Integer count = mapper.countManagerBySearch(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<FinanceAgentTransferSearchDto> searchDtos = managerSearchListItem(entity);

        return ResultWithPagerDto.success(pageDto, searchDtos);

    }

    /**
     * Export skips the count query entirely and returns whatever the mapper's row query yields for
     * the same search entity.
     */
    @Override
    public BaseResultDto<List<FinanceAgentTransferSearchDto>> managerExportList(FinanceAgentTransferSearchEntity entity) throws ServiceException {
        List<FinanceAgentTransferSearchDto> searchDtos = managerSearchListItem(entity);

        return BaseResultDto.success(searchDtos);
    }

    /**
     * A null result from the mapper is treated as a system error, while an empty list is a normal
     * empty result.
     */
    private List<FinanceAgentTransferSearchDto> managerSearchListItem(FinanceAgentTransferSearchEntity entity) throws ServiceException {
        List<FinanceAgentTransferView> financeTransferViews = mapper.listManagerBySearch(entity);
        if (financeTransferViews == null) {
            throw new ServiceException("system_error");
        }
        if (financeTransferViews.size() <= 0) {
            return new ArrayList<>();
        }

        List<FinanceAgentTransferSearchDto> financeTransferSearchDtos = new ArrayList<>(financeTransferViews.size());
        for (FinanceAgentTransferView financeTransferView : financeTransferViews) {
            FinanceAgentTransferSearchDto transform = transform(financeTransferView);
            financeTransferSearchDtos.add(transform);
        }
        return financeTransferSearchDtos;
    }

    /**
     * Loads one view row by id through the mapper and maps it like a list item; a missing row
     * gives info_not_found.
     */
    @Override
    public FinanceAgentTransferSearchDto searchSingle(Long id) throws ServiceException {
        FinanceAgentTransferView financeTransferView = mapper.getOne(id);
        if (financeTransferView == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(financeTransferView);
    }


    /**
     * Emails the withdrawing customer, not the deposit owner, and records the notice under the
     * withdraw CId; a missing customer throws before the try block and rolls back the approval.
     */
    private void sendCustomTransferEmail(FinanceAgentTransferTable table) throws ServiceException {
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(table.getWithdrawCustomId());
        if (customInfoTable == null) {
            throw new ServiceException("user_not_exist_error");
        }

        Map<String, String> map = new HashMap<>(10);
        String name = CustomInfoUtil.getName(customInfoTable);
        map.put("V_NAME_V", name);
        map.put("V_DEPOSIT_LOGIN_V", String.valueOf(table.getDepositLogin()));
        map.put("V_DEPOSIT_AMOUNT_V", table.getDepositAmount() == null ? "" : String.format("%.2f", table.getDepositAmount().doubleValue()));
        map.put("V_WITHDRAW_LOGIN_V", String.valueOf(table.getWithdrawLogin()));
        map.put("V_WITHDRAW_AMOUNT_V", table.getWithdrawAmount() == null ? "" : String.format("%.2f", table.getWithdrawAmount().doubleValue()));
        map.put("V_DATE_TIME_V", DateUtil.formatTime());

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO DEPOSIT");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_FINANCE_TRANSFER_NOTICE);
        sysEmailSendEntity.setMap(map);
        // The template is chosen by the customer's country: the CN variant when CountryUtil.isCN
        // accepts it, otherwise the EN variant.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
            WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, table.getWithdrawCId());
            mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FinanceAgentTransferSearchDto transform(FinanceAgentTransferView financeTransferView) {
        FinanceAgentTransferSearchDto financeTransferSearchDto = new FinanceAgentTransferSearchDto();
        BeanUtils.copyProperties(financeTransferView, financeTransferSearchDto);
        return financeTransferSearchDto;
    }

    /**
     * Returns the same transfer limits that validated enforces, but parses them as BigDecimal, so
     * a decimal config value such as "10.5" works here yet makes validated fail with system_error.
     * A limit whose code is absent is returned as null.
     */
    @Override
    public FinanceAgentTransferInfoDto info() throws ServiceException {
        List<String> codes = new ArrayList<>(2);
        codes.add("FINANCE_TRANSFER_MAX");
        codes.add("FINANCE_TRANSFER_MIN");
        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
        if (configTables == null || configTables.size() < 2) {
            throw new ServiceException("system_error");
        }
        BigDecimal max = null, min = null;
        for (SysConfigTable sysConfigTable : configTables) {
            if ("FINANCE_TRANSFER_MAX".equals(sysConfigTable.getCode())) {
                try {
                    max = new BigDecimal(sysConfigTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
            if ("FINANCE_TRANSFER_MIN".equals(sysConfigTable.getCode())) {
                try {
                    min = new BigDecimal(sysConfigTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
        }

        FinanceAgentTransferInfoDto financeTransferInfoDto = new FinanceAgentTransferInfoDto();
        financeTransferInfoDto.setMaxAmount(max);
        financeTransferInfoDto.setMinAmount(min);

        return financeTransferInfoDto;
    }

    /**
     * Queues the original request amount (entity amount, not the converted deposit amount) against
     * the deposit login, but only when validActivityTwoPercentGiveStatus accepts the row.
     */
    private void sendDepositActivityNotice(FinanceAgentTransferTable table) throws ServiceException {
        if (!this.validActivityTwoPercentGiveStatus(table)) {
            return;
        }

        CustomActivityTwoPercentGiveMqAddEntity entity = new CustomActivityTwoPercentGiveMqAddEntity();
        entity.setLogin(table.getDepositLogin());
        entity.setAmount(table.getAmount());

        mqSendService.send("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_DEPOSIT", entity);

    }

    /**
     * True only when the overall status is PASSED, both deposit and withdraw statuses are
     * completed, and the activity flag is neither null nor equal to the boxed int 0.
     */
    private boolean validActivityTwoPercentGiveStatus(FinanceAgentTransferTable table) {
        if (!Constants.PASSED_STATUS.equals(table.getStatus())) {
            return false;
        }

        if (!Constants.MANAGER_COMPLETED_STATUS.equals(table.getDepositStatus())) {
            return false;
        }
        if (!Constants.MANAGER_COMPLETED_STATUS.equals(table.getWithdrawStatus())) {
            return false;
        }
        if( null == table.getActivityTwoPercentGive() || table.getActivityTwoPercentGive().equals(0)){
            return false;
        }

        return true;
    }

    /**
     * Serial numbers get the prefix "PAT" from GetRandom; uniqueness depends on that utility,
     * since save does not check for an existing serial.
     */
    private String getOrderNo() {
        String orderNo = GetRandom.getOrderNo("PAT");
        return orderNo;
    }


}
