/*
 * Records requests to move money between a customer's follow wallet and one of their logins, and
 * drives those requests through status-checked approval steps. save stores a request as
 * MANAGER_PENDING/APPLY and emails the staff list held in system config; for transfer type 2 it
 * also updates the wallet at once. The first approve overload acts only on pending/apply rows and
 * the second only on processing/passed rows; on completion each emails the customer and settles
 * the wallet. validated and info both read the FINANCE_TRANSFER_MAX and FINANCE_TRANSFER_MIN
 * config rows, and every wallet change goes through updateFollowWallet.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceFollowTransferMapper;
import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.dao.repository.FinanceFollowTransferRepository;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.FinanceFollowTransferService;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.FollowWalletService;
import com.crm.pay.service.SysConfigService;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.follow.transfer.FinanceFollowTransferInfoDto;
import com.crm.rely.backend.core.dto.finance.follow.transfer.FinanceFollowTransferSearchDto;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.follow.transfer.FinanceFollowTransferSearchEntity;
import com.crm.rely.backend.core.entity.follow.wallet.FollowWalletUpdateEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceFollowTransferTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.FinanceFollowTransferView;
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
public class FinanceFollowTransferServiceImpl implements FinanceFollowTransferService {


    /**
     * Turns validation message keys into localized text; the key itself is passed as the fallback.
     */
    @Autowired
    private LocaleMessage localeMessage;

    /**
     * Loads, saves and deletes single transfer rows, while mapper below serves the paged search
     * counts, lists and view lookups.
     */
    @Autowired
    private FinanceFollowTransferRepository repository;

    @Autowired
    private FinanceFollowTransferMapper mapper;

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
    private FollowWalletService followWalletService;



    /**
     * Creates a transfer request inside one transaction, so an exception from the lookups, the
     * staff email setup or the wallet update rolls back the new row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto save(FinanceFollowTransferAddEntity entity) throws Exception {
        // The customer must exist; its data supplies the stored id and the display name.
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(entity.getCustomId());
        if (customInfoTable == null) {
            throw new ServiceException("fail");
        }
        String name = CustomInfoUtil.getName(customInfoTable);
        String orderNo = getOrderNo();

        // The login is matched on both customer id and login number, so a login owned by another
        // customer is rejected with system_error.
        CustomLoginTable customLoginTable = customLoginService.getByCustomIdAndLogin(entity.getCustomId(), entity.getLogin());
        if (customLoginTable == null) {
            throw new ServiceException("system_error");
        }

        BigDecimal amount = financeRateService.getRateAmount("USD", customLoginTable.getCurrency(), entity.getTransferType() - 1, entity.getAmount());

        // The stored amount is the requested amount as given, while currency, platform, login and
        // login type come from the resolved login row.
        FinanceFollowTransferTable table = new FinanceFollowTransferTable();
        table.setAddIp(entity.getAddIp());
        table.setAddTime(entity.getAddTime());
        table.setAddUser(entity.getAddUser());
        table.setAmount(entity.getAmount());
        table.setCustomId(customInfoTable.getId());
        table.setName(name);
        table.setSerial(orderNo);
        table.setCId(entity.getCId());
        table.setAmount(entity.getAmount());
        table.setCurrency(customLoginTable.getCurrency());
        table.setPlatform(customLoginTable.getPlatform());
        table.setLogin(customLoginTable.getLogin());
        // These two statuses are exactly what the first approve overload requires, so a new
        // request can only be acted on by that overload.
        table.setTradeStatus(Constants.MANAGER_PENDING_STATUS);
        table.setLoginType(customLoginTable.getType());
        table.setTransferType(entity.getTransferType());
        table.setStatus(Constants.APPLY_STATUS);
        // Saving first gives the row its serial and add time before the email reads them.
        repository.save(table);

        //发送通知邮件
        sendTransferEmail(table);

        //修改followWallet
        if (table.getTransferType().equals(2)) {
            // Frozen flag 1 is passed at creation; approve later passes 0 on completion or 2 on
            // rejection for the same row.
            updateFollowWallet(table, 1);
        }
        return BaseResultDto.success();
    }

    /**
     * Recipients come from the FINANCE_TRANSFER_EMAIL_NOTICE config value; a missing row or null
     * value throws before any sending, which aborts the calling save.
     */
    private void sendTransferEmail(FinanceFollowTransferTable table) throws ServiceException {
        //获取接收邮件用户
        SysConfigTable sysConfigTable = sysConfigService.getByCode("FINANCE_TRANSFER_EMAIL_NOTICE");
        if (sysConfigTable == null) {
            throw new ServiceException("system_error");
        }
        String users = sysConfigTable.getValue();
        if (users == null) {
            throw new ServiceException("system_error");
        }
        Map<String, String> map = new HashMap<>(8);
        map.put("V_C_ID_V", String.valueOf(table.getCId()));
        map.put("V_NAME_V", table.getName());
        map.put("V_SERIAL_V", table.getSerial());
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(table.getAddTime()));
        // For type 1 the wallet (shown as cId plus " wallet", in USD) is the deposit side and the
        // login is the withdraw side in the login's currency; any other type swaps the two. Both
        // amount fields show the same stored amount to two decimals, e.g. 1234.5 becomes
        // "1234.50", and a null amount becomes an empty string.
        if (table.getTransferType().equals(1)) {
            map.put("V_DEPOSIT_LOGIN_V", String.valueOf(table.getCId()) + " wallet");
            map.put("V_DEPOSIT_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
            map.put("V_CURRENCY_TYPE_V", "USD");
            map.put("V_WITHDRAW_LOGIN_V", table.getLogin() + "");
            map.put("V_WITHDRAW_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
            map.put("V_WITHDRAW_CURRENCY_V", table.getCurrency());
        } else {
            map.put("V_DEPOSIT_LOGIN_V", table.getLogin() + "");
            map.put("V_DEPOSIT_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
            map.put("V_CURRENCY_TYPE_V", table.getCurrency());
            map.put("V_WITHDRAW_LOGIN_V", String.valueOf(table.getCId()) + " wallet");
            map.put("V_WITHDRAW_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
            map.put("V_WITHDRAW_CURRENCY_V", "USD");
        }
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME TRANSFER");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.FINANCE_TRANSFER_NOTICE);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("FINANCE_TRANSFER_NOTICE_NAME");
        sysEmailSendEntity.setUsers(users);

        // Send and notice-record failures are only printed, so they never roll back the request;
        // if sendEmail throws, the MQ record is skipped.
        try {
            emailService.sendEmail(sysEmailSendEntity);
            WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, table.getCId());
            mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks a requested amount against the configured bounds before save. The row-count check
     * counts rows, not distinct codes, so a code with no row leaves its bound at 0, and a
     * non-integer config value such as "10.5" fails parsing with system_error.
     */
    @Override
    public void validated(FinanceFollowTransferAddEntity entity) throws ServiceException {
        List<String> codes = new ArrayList<>(2);
        codes.add("FINANCE_TRANSFER_MAX");
        codes.add("FINANCE_TRANSFER_MIN");
        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
        if (configTables == null || configTables.size() < 2) {
            throw new ServiceException("system_error");
        }
        int max = 0;
        int min = 0;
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

        // The lower bound compares only the integer part: with min 10, an amount of 9.99 truncates
        // to 9 and is rejected, while 10.5 passes.
        if (entity.getAmount().intValue() < min) {
            throw new ServiceException(localeMessage.getMessage("finance_transfer_amount_less_than", "finance_transfer_amount_less_than") + min);
        }

        // The upper bound compares the full decimal: with max 1000, 1000 passes and 1000.01 is
        // rejected.
        if (entity.getAmount().compareTo(BigDecimal.valueOf(max)) > 0) {
            throw new ServiceException(localeMessage.getMessage("finance_transfer_amount_greater_than", "finance_transfer_amount_greater_than") + max);
        }
    }

    /**
     * Counts first and builds the page info from that count; a null or zero count returns the
     * empty page without running the list query. Rows are copied into DTOs by matching property
     * names.
     */
    @Override
    public ResultWithPagerDto<FinanceFollowTransferSearchDto> customSearchList(FinanceFollowTransferSearchEntity entity) throws ServiceException {
        Integer count = mapper.countCustomBySearch(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceFollowTransferTable> tables = mapper.listCustomBySearch(entity);
        if (tables == null || tables.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceFollowTransferSearchDto> searchDtos = new ArrayList<>(tables.size());
        for (FinanceFollowTransferTable transferTable : tables) {
            FinanceFollowTransferSearchDto searchDto = new FinanceFollowTransferSearchDto();
            BeanUtils.copyProperties(transferTable, searchDto);
            searchDtos.add(searchDto);
        }
        return ResultWithPagerDto.success(pageDto, searchDtos);
    }



    /**
     * Handles the first decision on a request that is still pending and applied; any other status
     * pair gives cannot_appove.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceFollowTransferApproveEntity entity) throws Exception {
        FinanceFollowTransferTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (!Constants.MANAGER_PENDING_STATUS.equals(table.getTradeStatus()) || !Constants.APPLY_STATUS.equals(table.getStatus())) {
            throw ServiceException.exception("cannot_appove");
        }

        // Every same-named property of the approve entity is written onto the loaded row, so the
        // entity sets the new statuses and any other matching fields.
        BeanUtils.copyProperties(entity, table);
        repository.save(table);

        // Completion emails the customer and settles a type 2 wallet with frozen 0. A rejection of
        // a type 2 request calls the wallet with frozen 2. Any other outcome is only saved.
        if (Constants.MANAGER_COMPLETED_STATUS.equals(table.getTradeStatus())) {

            //发送通知邮件
            sendCustomTransferEmail(table);

            //修改followWallet
            if (table.getTransferType().equals(2)) {
                updateFollowWallet(table, 0);
            }
        } else if (Constants.REJECTED_STATUS.equals(table.getStatus()) && table.getTransferType().equals(2)) {
            updateFollowWallet(table, 2);
        }
    }

    /**
     * Handles the later decision on a row in processing/passed state. Unlike the first overload it
     * has no rejection branch, so only completion touches the email and wallet.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceFollowTransferApproveManagerEntity entity) throws ServiceException {
        FinanceFollowTransferTable transferTable = repository.findFirstById(entity.getId());
        if (transferTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (!Constants.MANAGER_PROCESSING_STATUS.equals(transferTable.getTradeStatus()) || !Constants.PASSED_STATUS.equals(transferTable.getStatus())) {
            throw ServiceException.exception("cannot_appove");
        }

        BeanUtils.copyProperties(entity, transferTable);
        repository.save(transferTable);

        if (Constants.MANAGER_COMPLETED_STATUS.equals(transferTable.getTradeStatus())) {

            //发送通知邮件
            sendCustomTransferEmail(transferTable);

            //修改followWallet
            if (transferTable.getTransferType().equals(2)) {
                // The wallet update declares Exception while this method declares only
                // ServiceException, so other failures are rethrown as system_error; either way the
                // transaction rolls back.
                try {
                    updateFollowWallet(transferTable, 0);
                } catch (ServiceException e) {
                    throw e;
                } catch (Exception e) {
                    throw new ServiceException("system_error");
                }
            }
        }

    }

    /**
     * Deletes every row whose id is in the list, with no status check; ids with no row are
     * ignored, and only a fully unmatched list throws info_not_found.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(FinanceFollowTransferDeleteEntity entity) throws ServiceException {
        List<FinanceFollowTransferTable> allByIdIn = repository.findAllByIdIn(entity.getIds());
        if (allByIdIn == null || allByIdIn.size() <= 0) {
            throw ServiceException.exception("info_not_found");
        }
        repository.delete(allByIdIn);
    }

    /**
     * Same count-then-list flow as customSearchList, but rows come from the manager view and are
     * copied through transform.
     */
    @Override
    public ResultWithPagerDto<FinanceFollowTransferSearchDto> managerSearchList(FinanceFollowTransferSearchEntity entity) throws ServiceException {
        Integer count = mapper.countManagerBySearch(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceFollowTransferView> views = mapper.listManagerBySearch(entity);
        if (views == null || views.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceFollowTransferSearchDto> searchDtos = new ArrayList<>(views.size());
        for (FinanceFollowTransferView view : views) {
            FinanceFollowTransferSearchDto transform = transform(view);
            searchDtos.add(transform);
        }
        return ResultWithPagerDto.success(pageDto, searchDtos);

    }

    @Override
    public FinanceFollowTransferSearchDto searchSingle(Long id) throws ServiceException {
        FinanceFollowTransferView one = mapper.getOne(id);
        if (one == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(one);
    }

    /**
     * The customer must still exist, or user_not_exist_error aborts the calling approve. The mail
     * goes to the customer's own address, labels the wallet side plainly as "wallet", and carries
     * no currency fields.
     */
    private void sendCustomTransferEmail(FinanceFollowTransferTable table) throws ServiceException {
        CustomInfoTable infoTable = customInfoRepository.getFirstById(table.getCustomId());
        if (infoTable == null) {
            throw new ServiceException("user_not_exist_error");
        }
        Map<String, String> map = new HashMap<>(10);
        map.put("V_NAME_V", table.getName());
        if (table.getTransferType().equals(1)) {
            map.put("V_DEPOSIT_LOGIN_V", "wallet");
            map.put("V_DEPOSIT_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
            map.put("V_WITHDRAW_LOGIN_V", String.valueOf(table.getLogin()));
            map.put("V_WITHDRAW_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
        } else {
            map.put("V_DEPOSIT_LOGIN_V", String.valueOf(table.getLogin()));
            map.put("V_DEPOSIT_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
            map.put("V_WITHDRAW_LOGIN_V", "wallet");
            map.put("V_WITHDRAW_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
        }
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME DEPOSIT");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_FINANCE_TRANSFER_NOTICE);
        sysEmailSendEntity.setMap(map);
        // The template is chosen by the customer's country, with the CN template for countries
        // CountryUtil.isCN accepts and the EN template for all others.
        if (CountryUtil.isCN(infoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_EN");
        }
        sysEmailSendEntity.setUsers(infoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
            WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, table.getCId());
            mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FinanceFollowTransferSearchDto transform(FinanceFollowTransferView view) {
        FinanceFollowTransferSearchDto searchDto = new FinanceFollowTransferSearchDto();
        BeanUtils.copyProperties(view, searchDto);
        return searchDto;
    }

    /**
     * Reads the same two config rows as validated but parses them as BigDecimal, so "10.5" keeps
     * its fraction here. A code with no row leaves its field null in the returned DTO.
     */
    @Override
    public FinanceFollowTransferInfoDto info() throws ServiceException {
        List<String> codes = new ArrayList<>(2);
        codes.add("FINANCE_TRANSFER_MAX");
        codes.add("FINANCE_TRANSFER_MIN");
        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);
        if (configTables == null || configTables.size() < 2) {
            throw new ServiceException("system_error");
        }
        BigDecimal max = null;
        BigDecimal min = null;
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

        FinanceFollowTransferInfoDto infoDto = new FinanceFollowTransferInfoDto();
        infoDto.setMaxAmount(max);
        infoDto.setMinAmount(min);
        return infoDto;
    }

    /**
     * Serial numbers for transfers are generated with the "PTF" prefix.
     */
    private String getOrderNo() {
        String orderNo = GetRandom.getOrderNo("PTF");
        return orderNo;
    }

    /**
     * Type 1 sends the amount as is, and any other type sends it negated, e.g. 200 becomes -200.
     * Every shown caller passes only type 2 rows, so the negated branch is the one taken. The
     * frozen value and the transfer type (as record type) are passed through unchanged.
     */
    private void updateFollowWallet(FinanceFollowTransferTable table, int frozen) throws Exception {
        FollowWalletUpdateEntity followWalletUpdateEntity = new FollowWalletUpdateEntity();
        if (table.getTransferType().equals(1)) {
            followWalletUpdateEntity.setAmount(table.getAmount());
        } else {
            followWalletUpdateEntity.setAmount(table.getAmount().negate());
        }
        followWalletUpdateEntity.setFrozen(frozen);
        followWalletUpdateEntity.setRecordType(table.getTransferType());
        followWalletUpdateEntity.setCustomId(table.getCustomId());
        followWalletUpdateEntity.setCId(table.getCId());
        followWalletService.update(followWalletUpdateEntity);
    }
}
