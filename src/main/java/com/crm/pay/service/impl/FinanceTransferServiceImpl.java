/*
 * Records transfers between two trading logins that belong to one customer, moves them through a
 * two-stage approval, and serves paged searches, an export, single lookups and the transfer
 * limits. save resolves both logins for the customer, converts the amount into each login's
 * currency, stores the record as pending and emails the configured staff list. The first approve
 * overload accepts only that pending state, and the second accepts only a processing/passed state
 * that an earlier update has to set. Limits come from the FINANCE_TRANSFER_MAX and
 * FINANCE_TRANSFER_MIN configuration rows, which both validated and info read. Single-row reads
 * and writes go through the repository, while counts and list queries go through the mapper.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceTransferMapper;
import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.dao.repository.FinanceTransferRepository;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.FinanceTransferRiskRemindService;
import com.crm.pay.service.FinanceTransferService;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.UserInfoService;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.transfer.FinanceTransferInfoDto;
import com.crm.rely.backend.core.dto.finance.transfer.FinanceTransferSearchDto;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.transfer.FinanceTransferSearchEntity;
import com.crm.rely.backend.core.entity.finance.transfer.risk.remind.FinanceTransferRiskRemindAddEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceTransferTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.FinanceTransferView;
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

/**
 * <p>
 * 佣金转账记录 服务实现类
 * </p>
 *
 */
@Service
public class FinanceTransferServiceImpl implements FinanceTransferService {
    /**
     * Supplies localized text only for the limit errors thrown in validated.
     */
    @Autowired
    private LocaleMessage localeMessage;
    /**
     * Loads and saves single transfer rows for save, both approve overloads and delete.
     */
    @Autowired
    private FinanceTransferRepository financeTransferRepository;
    /**
     * Runs the count and list queries behind both searches, the export and searchSingle.
     */
    @Autowired
    private FinanceTransferMapper financeTransferMapper;
    @Autowired
    private FinanceTransferRiskRemindService financeTransferRiskRemindService;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    /**
     * Finds the logins bound to a customer and, once a transfer completes, raises the deposit
     * login's cumulative amount.
     */
    @Autowired
    private CustomLoginService customLoginService;
    /**
     * Converts the requested amount into the currency of each login.
     */
    @Autowired
    private FinanceRateService financeRateService;
    /**
     * Supplies the limit rows and the staff recipient list.
     */
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private EmailService emailService;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private UserInfoService userInfoService;

    /**
     * Runs in one transaction that rolls back on any exception, so a missing customer, an
     * unmatched login or missing email configuration leaves no transfer or risk reminder behind.
     * Failures inside the email send itself are caught in sendTransferEmail and do not roll back.
     * The amount limits are not checked here; validated does that separately.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto save(FinanceTransferAddEntity entity) throws ServiceException {
        //校验当前用户是否存在
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(entity.getCustomId());
        // The customer must exist before any login lookup or serial is used.
        if (customInfoTable == null) {
            throw new ServiceException("fail");
        }
        // 同一交易账户5分钟内只能转出一次
        Integer recent = financeTransferRepository.countByLogin(entity.getWithdrawLogin());
        if (recent != null && recent > 0) {
            throw new ServiceException("finance_transfer_too_often");
        }
        String name = CustomInfoUtil.getName(customInfoTable);
        //序号
        String orderNo = getOrderNo();

        CustomLoginTable depositCustomLoginTable = null;
        CustomLoginTable withdrawCustomLoginTable = null;
        // Both logins are fetched in one query restricted to this customer, so a login bound to
        // someone else simply does not come back.
        List<Long> logins = new ArrayList<>(2);
        logins.add(entity.getWithdrawLogin());
        logins.add(entity.getDepositLogin());
        //绑定了当前客户的用户
        List<CustomLoginTable> customLoginTables = customLoginService.getByCustomIdAndLogins(entity.getCustomId(), logins);
        for (CustomLoginTable customLoginTable : customLoginTables) {
            // Deposit is matched first and the loop then continues, so when the withdraw and
            // deposit logins are the same number only depositCustomLoginTable is set and the check
            // below throws system_error.
            if (customLoginTable.getLogin().equals(entity.getDepositLogin())) {
                depositCustomLoginTable = customLoginTable;
                continue;
            }
            if (customLoginTable.getLogin().equals(entity.getWithdrawLogin())) {
                withdrawCustomLoginTable = customLoginTable;
            }
        }
        // Both sides must be bound to this customer, otherwise nothing is written.
        if (depositCustomLoginTable == null || withdrawCustomLoginTable == null) {
            throw new ServiceException("system_error");
        }

        //查询汇率
        BigDecimal depositAmount = financeRateService.getRateAmount("USD", depositCustomLoginTable.getCurrency(), 0, entity.getAmount()).setScale(2, BigDecimal.ROUND_DOWN);
        // The deposit side is truncated to two decimals with ROUND_DOWN and the withdraw side is
        // rounded up with ROUND_UP. A conversion result of 123.456 therefore stores 123.45 to be
        // credited and 123.46 to be debited. The two calls differ only in the login currency and
        // the third argument, 0 for deposit and 1 for withdraw.
        BigDecimal withdrawAmount = financeRateService.getRateAmount("USD", withdrawCustomLoginTable.getCurrency(), 1, entity.getAmount()).setScale(2, BigDecimal.ROUND_UP);
        //保存转账记录
        FinanceTransferTable financeTransferTable = new FinanceTransferTable();
        financeTransferTable.setAddIp(entity.getAddIp());
        financeTransferTable.setAddTime(entity.getAddTime());
        financeTransferTable.setAddUser(entity.getAddUser());
        // The requested amount is kept unconverted next to the converted depositAmount and
        // withdrawAmount.
        financeTransferTable.setAmount(entity.getAmount());
        financeTransferTable.setCustomId(customInfoTable.getId());
        financeTransferTable.setName(name);
        financeTransferTable.setSerial(orderNo);
        financeTransferTable.setCId(entity.getCId());
        //转入
        financeTransferTable.setDepositAmount(depositAmount);
        financeTransferTable.setDepositCurrency(depositCustomLoginTable.getCurrency());
        financeTransferTable.setDepositPlatform(depositCustomLoginTable.getPlatform());
        financeTransferTable.setDepositLogin(depositCustomLoginTable.getLogin());
        // Both sides start at MANAGER_PENDING_STATUS and the overall status at APPLY_STATUS, which
        // is exactly the state the first approve overload requires.
        financeTransferTable.setDepositStatus(Constants.MANAGER_PENDING_STATUS);
        financeTransferTable.setDepositType(depositCustomLoginTable.getType());
        //转出
        financeTransferTable.setWithdrawAmount(withdrawAmount);
        financeTransferTable.setWithdrawCurrency(withdrawCustomLoginTable.getCurrency());
        financeTransferTable.setWithdrawLogin(withdrawCustomLoginTable.getLogin());
        financeTransferTable.setWithdrawPlatform(withdrawCustomLoginTable.getPlatform());
        financeTransferTable.setWithdrawType(withdrawCustomLoginTable.getType());
        //公共
        financeTransferTable.setStatus(Constants.APPLY_STATUS);
        financeTransferTable.setWithdrawStatus(Constants.MANAGER_PENDING_STATUS);
        financeTransferTable.setAgentId(customInfoTable.getAgentId());
        // The sales id is looked up from the customer's agent id, not taken from the request.
        financeTransferTable.setSalesId(userInfoService.getSalesIdById(financeTransferTable.getAgentId()));
        financeTransferRepository.save(financeTransferTable);

        // Only a customer whose sales setting level equals 3 gets a risk reminder; a null level
        // counts as not 3.
        if (customInfoTable.getSalesSettingLevel() != null && customInfoTable.getSalesSettingLevel().equals(3)) {
            //销售设置级别为3时添加风险提醒
            FinanceTransferRiskRemindAddEntity financeTransferRiskRemindAddEntity = new FinanceTransferRiskRemindAddEntity();
            // The reminder takes every matching property of the transfer row as it stands after
            // saving, then sets agentId explicitly.
            BeanUtils.copyProperties(financeTransferTable, financeTransferRiskRemindAddEntity);
            financeTransferRiskRemindAddEntity.setAgentId(customInfoTable.getAgentId());
            financeTransferRiskRemindService.add(financeTransferRiskRemindAddEntity);
        }
        //给客服_佣金账户转账通知发送邮箱
        this.sendTransferEmail(financeTransferTable);

        return BaseResultDto.success();
    }

    /**
     * 给客服_佣金账户转账通知发送邮箱
     **/
    private void sendTransferEmail(FinanceTransferTable financeTransferTable) throws ServiceException {
        //系统参数
        SysConfigTable sysConfigTable = sysConfigService.getByCode("FINANCE_TRANSFER_EMAIL_NOTICE");
        // Recipients come from the FINANCE_TRANSFER_EMAIL_NOTICE config value. A missing row or a
        // null value throws, which rolls back the caller's transaction.
        if (sysConfigTable == null) {
            throw new ServiceException("system_error");
        }
        String users = sysConfigTable.getValue();
        if (users == null) {
            //邮箱地址不存在
            throw new ServiceException("system_error");
        }

        //参数替换
        Map<String, String> map = new HashMap<>(8);
        // Keys are template placeholders and every value is a string. Amounts are formatted to two
        // decimals via double, and a null amount becomes an empty string.
        map.put("V_C_ID_V", String.valueOf(financeTransferTable.getCId()));
        map.put("V_NAME_V", financeTransferTable.getName());
        map.put("V_SERIAL_V", financeTransferTable.getSerial());
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(financeTransferTable.getAddTime()));
        map.put("V_DEPOSIT_LOGIN_V", financeTransferTable.getDepositLogin() + "");
        map.put("V_DEPOSIT_AMOUNT_V", financeTransferTable.getDepositAmount() == null ? "" : String.format("%.2f", financeTransferTable.getDepositAmount().doubleValue()));
        map.put("V_CURRENCY_TYPE_V", financeTransferTable.getDepositCurrency());
        map.put("V_WITHDRAW_LOGIN_V", financeTransferTable.getWithdrawLogin() + "");
        map.put("V_WITHDRAW_AMOUNT_V", financeTransferTable.getWithdrawAmount() == null ? "" : String.format("%.2f", financeTransferTable.getWithdrawAmount().doubleValue()));
        map.put("V_WITHDRAW_CURRENCY_V", financeTransferTable.getWithdrawCurrency());
        // This is the time of sending, unlike V_APPLY_TIME_V, which is the transfer's addTime.
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG TRANSFER");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.FINANCE_TRANSFER_NOTICE);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("FINANCE_TRANSFER_NOTICE_NAME");
        sysEmailSendEntity.setUsers(users);
        // The send and the queue message share one try block, so a failed send also skips the
        // queue message. Any exception is printed and swallowed, so the transfer still commits.
        try {
            //发送邮箱
            emailService.sendEmail(sysEmailSendEntity);
            //发送后存入提醒Mq中
            WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, financeTransferTable.getCId());
            // The queued entity pairs the sent email with the transfer's cId.
            mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same two config rows as info but parses them as int, so a decimal value such as
     * "100.5" throws system_error here even though info accepts it. At least two rows are
     * required. If one code is absent among them, its bound stays 0.
     */
    @Override
    public void validated(FinanceTransferAddEntity params) throws ServiceException {
        List<String> codes = new ArrayList<>(2);
        codes.add("FINANCE_TRANSFER_MAX");
        codes.add("FINANCE_TRANSFER_MIN");
        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
        if (configTables == null || configTables.size() < 2) {
            throw new ServiceException("system_error");
        }
        int max = 0;
        int min = 0;
        //转换
        for (SysConfigTable configTable : configTables) {
            if ("FINANCE_TRANSFER_MAX".equals(configTable.getCode())) {
                try {
                    max = Integer.parseInt(configTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
            if ("FINANCE_TRANSFER_MIN".equals(configTable.getCode())) {
                try {
                    min = Integer.parseInt(configTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
        }
        //比较
        if (params.getAmount().intValue() < min) {
            // The amount is truncated by intValue before comparing, so with min 100 an amount of
            // 99.99 compares as 99 and is rejected. The message is the localized text with the
            // bound appended.
            throw new ServiceException(localeMessage.getMessage("finance_transfer_amount_less_than", "finance_transfer_amount_less_than") + min);
        }
        if (params.getAmount().compareTo(BigDecimal.valueOf(max)) > 0) {
            // Here the full amount is compared: with max 1000, an amount of 1000.50 is
            // rejected.
            throw new ServiceException(localeMessage.getMessage("finance_transfer_amount_greater_than", "finance_transfer_amount_greater_than") + max);
        }
    }

    /**
     * Counts first and builds the page from params and the count; the list is queried only when
     * the count is positive. A null or zero count returns the page with no rows. Each returned row
     * is a property copy of its table row.
     */
    @Override
    public ResultWithPagerDto<FinanceTransferSearchDto> customSearchList(FinanceTransferSearchEntity params) throws ServiceException {
        //查询条数
        Integer count = financeTransferMapper.countCustomBySearch(params);
        PageDto pageDto = PageDto.format(params, count);
        //查询列表
        if (count != null && count > 0) {
            List<FinanceTransferTable> financeTransferTables = financeTransferMapper.listCustomBySearch(params);
            if (financeTransferTables != null && financeTransferTables.size() > 0) {
                List<FinanceTransferSearchDto> financeTransferSearchDtos = new ArrayList<>(financeTransferTables.size());
                for (FinanceTransferTable financeTransferTable : financeTransferTables) {
                    FinanceTransferSearchDto financeTransferSearchDto = new FinanceTransferSearchDto();
                    BeanUtils.copyProperties(financeTransferTable, financeTransferSearchDto);
                    financeTransferSearchDtos.add(financeTransferSearchDto);
                }
                return ResultWithPagerDto.success(pageDto, financeTransferSearchDtos);
            }
            // A positive count followed by a null or empty list throws system_error instead of
            // returning an empty page.
            throw new ServiceException("system_error");
        }
        return ResultWithPagerDto.success(pageDto);
    }

    /**
     * First stage: the transfer must be at MANAGER_PENDING_STATUS on both sides with APPLY_STATUS,
     * otherwise the call throws cannot_appove.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceTransferApproveEntity params) throws ServiceException {
        FinanceTransferTable financeTransferTable = financeTransferRepository.findFirstById(params.getId());
        if (financeTransferTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (!Constants.MANAGER_PENDING_STATUS.equals(financeTransferTable.getDepositStatus())
                || !Constants.APPLY_STATUS.equals(financeTransferTable.getStatus())
                || !Constants.MANAGER_PENDING_STATUS.equals(financeTransferTable.getWithdrawStatus())) {
            //入账不是 待介入状态 出账不是 待介入状态 审核状态不是申请
            throw ServiceException.exception("cannot_appove");
        }
        // BeanUtils copies every readable property of params onto the row, null values included,
        // so a field that params leaves empty overwrites the stored one.
        BeanUtils.copyProperties(params, financeTransferTable);
        // The customer email and the cumulative-amount update run only when params set both sides
        // to MANAGER_COMPLETED_STATUS. updateCumulativeAmount receives the deposit login and the
        // converted deposit amount. A missing customer in sendCustomTransferEmail throws and rolls
        // back this whole approval.
        financeTransferRepository.save(financeTransferTable);
        //判定是否转账结束了若结束了 发送邮件
        if (Constants.MANAGER_COMPLETED_STATUS.equals(financeTransferTable.getDepositStatus()) && Constants.MANAGER_COMPLETED_STATUS.equals(financeTransferTable.getWithdrawStatus())) {
            //发送转账通知
            this.sendCustomTransferEmail(financeTransferTable);
            //更新累计金额
            customLoginService.updateCumulativeAmount(financeTransferTable.getDepositLogin(), financeTransferTable.getDepositAmount());
        }
    }

    /**
     * Second stage: it accepts only MANAGER_PROCESSING_STATUS on both sides with PASSED_STATUS.
     * Nothing in this class sets those values directly, so they reach the row through an earlier
     * property copy such as the first overload's. The row is overwritten the same way, but no
     * email is sent and cumulative amounts are not touched.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceTransferApproveManagerEntity params) throws ServiceException {
        FinanceTransferTable financeTransferTable = financeTransferRepository.findFirstById(params.getId());
        if (financeTransferTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (!Constants.MANAGER_PROCESSING_STATUS.equals(financeTransferTable.getDepositStatus())
                || !Constants.PASSED_STATUS.equals(financeTransferTable.getStatus())
                || !Constants.MANAGER_PROCESSING_STATUS.equals(financeTransferTable.getWithdrawStatus())) {
            //入账不是 审单中 出账不是 审单中 审核状态不是已审核
            throw ServiceException.exception("cannot_appove");
        }
        BeanUtils.copyProperties(params, financeTransferTable);
        financeTransferRepository.save(financeTransferTable);
    }

    /**
     * Loads whichever of the ids exist and deletes them. It fails with info_not_found only when
     * none exist; ids with no row are skipped silently.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(FinanceTransferDeleteEntity params) throws ServiceException {
        List<FinanceTransferTable> allByIdIn = financeTransferRepository.findAllByIdIn(params.getIds());
        if (allByIdIn == null || allByIdIn.size() <= 0) {
            throw ServiceException.exception("info_not_found");
        }
        financeTransferRepository.delete(allByIdIn);
    }

    /**
     * Follows the same count-then-list flow as customSearchList, but over manager view rows
     * converted by transform; a positive count with no rows also throws system_error.
     */
    @Override
    public ResultWithPagerDto<FinanceTransferSearchDto> managerSearchList(FinanceTransferSearchEntity params) throws ServiceException {
        //查询条数
        Integer count = financeTransferMapper.countManagerBySearch(params);
        PageDto pageDto = PageDto.format(params, count);
        //查询列表
        if (count != null && count > 0) {
            List<FinanceTransferView> financeTransferViews = financeTransferMapper.listManagerBySearch(params);
            if (financeTransferViews != null && financeTransferViews.size() > 0) {
                List<FinanceTransferSearchDto> financeTransferSearchDtos = new ArrayList<>(financeTransferViews.size());
                for (FinanceTransferView financeTransferView : financeTransferViews) {
                    FinanceTransferSearchDto financeTransferSearchDto = transform(financeTransferView);
                    financeTransferSearchDtos.add(financeTransferSearchDto);
                }
                return ResultWithPagerDto.success(pageDto, financeTransferSearchDtos);
            }
            throw new ServiceException("system_error");
        }
        return ResultWithPagerDto.success(pageDto);
    }

    /**
     * Queries the manager list directly, with no count and no PageDto, and converts every returned
     * view. Any limit on the number of rows depends only on what params carries into
     * listManagerBySearch.
     */
    @Override
    public BaseResultDto<List<FinanceTransferSearchDto>> managerExport(FinanceTransferSearchEntity params) throws ServiceException {
        //查询列表
        List<FinanceTransferView> financeTransferViews = financeTransferMapper.listManagerBySearch(params);
        List<FinanceTransferSearchDto> financeTransferSearchDtos = new ArrayList<>(financeTransferViews.size());
        for (FinanceTransferView financeTransferView : financeTransferViews) {
            FinanceTransferSearchDto financeTransferSearchDto = transform(financeTransferView);
            financeTransferSearchDtos.add(financeTransferSearchDto);
        }
        return BaseResultDto.success(financeTransferSearchDtos);
    }


    /**
     * Reads the view row for the id and throws info_not_found when there is none.
     */
    @Override
    public FinanceTransferSearchDto searchSingle(Long id) throws ServiceException {
        FinanceTransferView one = financeTransferMapper.getOne(id);
        if (one == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(one);
    }

    /**
     * 发送转账邮件
     *
     * @param financeTransferTable
     * @throws ServiceException
     */
    private void sendCustomTransferEmail(FinanceTransferTable financeTransferTable) throws ServiceException {
        // Called only from the first approve after both sides complete; a missing customer throws
        // user_not_exist_error, which rolls back that approval.
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(financeTransferTable.getCustomId());
        if (customInfoTable == null) {
            throw new ServiceException("user_not_exist_error");
        }

        Map<String, String> map = new HashMap<>(10);

        String name = CustomInfoUtil.getName(customInfoTable);
        map.put("V_NAME_V", name);
        // Uses the same two-decimal, empty-on-null formatting as the staff email, without the
        // serial, cId or currency keys.
        map.put("V_DEPOSIT_LOGIN_V", String.valueOf(financeTransferTable.getDepositLogin()));
        map.put("V_DEPOSIT_AMOUNT_V", financeTransferTable.getDepositAmount() == null ? "" : String.format("%.2f", financeTransferTable.getDepositAmount().doubleValue()));
        map.put("V_WITHDRAW_LOGIN_V", String.valueOf(financeTransferTable.getWithdrawLogin()));
        map.put("V_WITHDRAW_AMOUNT_V", financeTransferTable.getWithdrawAmount() == null ? "" : String.format("%.2f", financeTransferTable.getWithdrawAmount().doubleValue()));
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        //入款通知
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG DEPOSIT");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_FINANCE_TRANSFER_NOTICE);
        sysEmailSendEntity.setMap(map);
        // Customers whose country CountryUtil.isCN accepts get the CN template and all others the
        // EN one; the recipient is the customer's own email.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        // As in sendTransferEmail, send failures are printed and swallowed, and they also skip the
        // queue message.
        try {
            //发送邮箱
            emailService.sendEmail(sysEmailSendEntity);
            //发送后存入提醒Mq中
            WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, financeTransferTable.getCId());
            mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将数据转换
     *
     * @param financeTransferView
     * @return
     */
    private FinanceTransferSearchDto transform(FinanceTransferView financeTransferView) {
        // Makes a shallow copy of matching properties from the view to the search DTO; the manager
        // list, the export and searchSingle share it.
        FinanceTransferSearchDto financeTransferSearchDto = new FinanceTransferSearchDto();
        BeanUtils.copyProperties(financeTransferView, financeTransferSearchDto);
        return financeTransferSearchDto;
    }

    /**
     * Returns the limits as BigDecimal, so decimal config values keep their fraction. If a code is
     * absent among the rows, that bound stays null; a non-numeric value throws system_error.
     */
    @Override
    public FinanceTransferInfoDto info() throws ServiceException {
        List<String> codes = new ArrayList<>(2);
        codes.add("FINANCE_TRANSFER_MAX");
        codes.add("FINANCE_TRANSFER_MIN");
        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
        if (configTables == null || configTables.size() < 2) {
            throw new ServiceException("system_error");
        }
        BigDecimal max = null;
        BigDecimal min = null;
        //转换
        for (SysConfigTable configTable : configTables) {
            if ("FINANCE_TRANSFER_MAX".equals(configTable.getCode())) {
                try {
                    max = new BigDecimal(configTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
            if ("FINANCE_TRANSFER_MIN".equals(configTable.getCode())) {
                try {
                    min = new BigDecimal(configTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
        }
        FinanceTransferInfoDto financeTransferInfoDto = new FinanceTransferInfoDto();
        financeTransferInfoDto.setMaxAmount(max);
        financeTransferInfoDto.setMinAmount(min);
        return financeTransferInfoDto;
    }

    /**
     * 获取订单号
     *
     * @return
     */
    private String getOrderNo() {
        // Delegates to GetRandom with the "PT" prefix argument; save stores the result as the
        // transfer's serial.
        String orderNo = GetRandom.getOrderNo("PT");
        return orderNo;
    }
}
