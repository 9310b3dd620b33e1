/*
 * Handles transfers from a customer's wallet balance to one of the customer's trading logins. save
 * checks the wallet and the login, records the transfer as pending and applying, and debits the
 * wallet with a history entry, all in one transaction. The first approve step moves
 * pending/applying records forward and emails the customer once the trade status becomes
 * completed. The manager approve step then acts only on processing/passed records. The search
 * methods count first, then map mapper rows to search DTOs by property copy, and delete removes
 * records in bulk.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.FinanceCustomTransferMapper;
import com.crm.pay.dao.repository.CustomInfoRepository;
import com.crm.pay.dao.repository.FinanceCustomTransferRepository;
import com.crm.pay.service.CustomLoginService;
import com.crm.pay.service.CustomWalletHistoryService;
import com.crm.pay.service.FinanceCustomTransferService;
import com.crm.pay.service.FinanceRateService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.CustomWalletSourceEnum;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.finance.custom.FinanceCustomTransferSearchDto;
import com.crm.rely.backend.core.entity.custom.wallet.history.CustomWalletHistoryAddEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferAddEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferApproveEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferApproveManagerEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferDeleteEntity;
import com.crm.rely.backend.core.entity.finance.custom.FinanceCustomTransferSearchEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceCustomTransferTable;
import com.crm.rely.backend.core.pojo.view.FinanceCustomTransferView;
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
public class FinanceCustomTransferServiceImpl implements FinanceCustomTransferService {

    /**
     * Writes and looks up transfer records by id; the mapper field below serves the paged and
     * single-record queries.
     */
    @Autowired
    private FinanceCustomTransferRepository repository;
    @Autowired
    private FinanceCustomTransferMapper mapper;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private FinanceRateService financeRateService;
    @Autowired
    private EmailService emailService;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private CustomWalletHistoryService customWalletHistoryService;

    /**
     * Checks run in a fixed order: the customer must exist, the amount must be positive, and the
     * balance must cover it. Only after that is the login resolved. Because the method is
     * transactional and rolls back on any Exception, a failure while debiting the wallet or
     * writing its history also undoes the saved transfer row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto save(FinanceCustomTransferAddEntity entity) throws Exception {
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(entity.getCustomId());
        if (customInfoTable == null) {
            throw new ServiceException("fail");
        }
        // A null, zero or negative amount is rejected before the balance is read, so the debit
        // further down always subtracts a positive value.
        if (entity.getAmount() == null || entity.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
            throw new ServiceException("fail");
        }
        // A null balance counts as a shortage. Example: a balance of 20 with an amount of 30
        // throws the shortage error, while a balance of 30 with an amount of 30 passes, because
        // equality is allowed.
        if (customInfoTable.getBalance() == null || customInfoTable.getBalance().compareTo(entity.getAmount()) < 0) {
            throw ServiceException.exception("finance_custom_wallet_transfer_amount_shortage");
        }
        String name = CustomInfoUtil.getName(customInfoTable);
        String orderNo = getOrderNo();
        CustomLoginTable customLoginTable = customLoginService.getByCustomIdAndLogin(entity.getCustomId(), entity.getLogin());
        // This returns an error result instead of throwing. Nothing has been written to the
        // database at this point, so no transfer row or wallet change is left behind.
        if (customLoginTable == null) {
            return BaseResultDto.error("system_error");
        }
        /**
         * 汇率换算
         */
        BigDecimal rate = financeRateService.getRateAmount("USD", customLoginTable.getCurrency(), 1, entity.getAmount());
        FinanceCustomTransferTable table = new FinanceCustomTransferTable();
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
        // New transfers start at the manager-pending trade status and the apply status. That is
        // exactly the pair the first approve overload requires.
        table.setTradeStatus(Constants.MANAGER_PENDING_STATUS);
        table.setLoginType(customLoginTable.getType());
        table.setStatus(Constants.APPLY_STATUS);
        repository.save(table);
        // The wallet is debited only after the transfer row is saved, and it reuses the customer
        // row already loaded and checked above.
        updateCustomWalletReduceBalance(table, customInfoTable);
        return BaseResultDto.success();
    }

    @Override
    public ResultWithPagerDto<FinanceCustomTransferSearchDto> customSearchList(FinanceCustomTransferSearchEntity entity) throws ServiceException {
        Integer count = mapper.countCustomBySearch(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceCustomTransferTable> tables = mapper.listCustomBySearch(entity);
        if (tables == null || tables.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceCustomTransferSearchDto> financeCustomTransferSearchDtos = new ArrayList<>(tables.size());
        for (FinanceCustomTransferTable table : tables) {
            FinanceCustomTransferSearchDto financeCustomTransferSearchDto = new FinanceCustomTransferSearchDto();
            BeanUtils.copyProperties(table, financeCustomTransferSearchDto);
            financeCustomTransferSearchDtos.add(financeCustomTransferSearchDto);
        }
        return ResultWithPagerDto.success(pageDto, financeCustomTransferSearchDtos);
    }

    /**
     * Only a record that is still manager-pending with apply status can pass this step; any other
     * pair throws "cannot_appove". The incoming entity's properties overwrite the record's, so the
     * new trade status comes from the caller.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceCustomTransferApproveEntity entity) throws Exception {
        FinanceCustomTransferTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (!Constants.MANAGER_PENDING_STATUS.equals(table.getTradeStatus()) || !Constants.APPLY_STATUS.equals(table.getStatus())) {
            throw ServiceException.exception("cannot_appove");
        }
        // Spring's copyProperties copies every matching readable property, null values included.
        // Any field the entity carries with the same name as a table field replaces the stored
        // value.
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
        // The email goes only when the copied trade status is completed. It is sent inside this
        // transaction, so a missing customer in the email step throws and rolls back the approval.
        if (Constants.MANAGER_COMPLETED_STATUS.equals(table.getTradeStatus())) {
            sendCustomTransferEmail(table);
        }
    }

    /**
     * This is the later stage. It accepts only records in manager-processing trade status with
     * passed status, then copies the manager entity onto the record and saves it without sending
     * any notice.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(FinanceCustomTransferApproveManagerEntity entity) throws ServiceException {
        FinanceCustomTransferTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (!Constants.MANAGER_PROCESSING_STATUS.equals(table.getTradeStatus()) || !Constants.PASSED_STATUS.equals(table.getStatus())) {
            throw ServiceException.exception("cannot_appove");
        }
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(FinanceCustomTransferDeleteEntity entity) throws ServiceException {
        // Ids with no matching row are ignored. The call throws only when none of the given ids
        // exist, and otherwise deletes whichever rows were found.
        List<FinanceCustomTransferTable> allByIdIn = repository.findAllByIdIn(entity.getIds());
        if (allByIdIn == null || allByIdIn.size() <= 0) {
            throw ServiceException.exception("info_not_found");
        }
        repository.delete(allByIdIn);
    }

    @Override
    public ResultWithPagerDto<FinanceCustomTransferSearchDto> managerSearchList(FinanceCustomTransferSearchEntity entity) throws ServiceException {
        Integer count = mapper.countManagerBySearch(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceCustomTransferView> financeCustomTransferViews = mapper.listManagerBySearch(entity);
        if (financeCustomTransferViews == null || financeCustomTransferViews.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<FinanceCustomTransferSearchDto> FinanceCustomTransferSearchDtos = new ArrayList<>(financeCustomTransferViews.size());
        for (FinanceCustomTransferView financeCustomTransferView : financeCustomTransferViews) {
            FinanceCustomTransferSearchDto transform = transform(financeCustomTransferView);
            FinanceCustomTransferSearchDtos.add(transform);
        }
        return ResultWithPagerDto.success(pageDto, FinanceCustomTransferSearchDtos);
    }

    @Override
    public FinanceCustomTransferSearchDto searchSingle(Long id) throws ServiceException {
        FinanceCustomTransferView one = mapper.getOne(id);
        if (one == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(one);
    }

    /**
     * The customer lookup sits outside the try block, so a missing customer raises an error to the
     * caller. Failures while sending the email or publishing the notice record are only printed.
     */
    private void sendCustomTransferEmail(FinanceCustomTransferTable table) throws ServiceException {
        CustomInfoTable infoTable = customInfoRepository.getFirstById(table.getCustomId());
        if (infoTable == null) {
            throw new ServiceException("user_not_exist_error");
        }
        Map<String, String> map = new HashMap<>(10);
        map.put("V_NAME_V", table.getName());
        map.put("V_DEPOSIT_LOGIN_V", String.valueOf(table.getLogin()));
        // Both amount placeholders get the transfer amount with two decimals, for example 30
        // becomes "30.00". A null amount becomes an empty string. The withdraw login is the fixed
        // text "wallet".
        map.put("V_DEPOSIT_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
        map.put("V_WITHDRAW_LOGIN_V", "wallet");
        map.put("V_WITHDRAW_AMOUNT_V", table.getAmount() == null ? "" : String.format("%.2f", table.getAmount().doubleValue()));
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME DEPOSIT");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_FINANCE_TRANSFER_NOTICE);
        sysEmailSendEntity.setMap(map);
        // The template is picked from the customer's country: the CN template when
        // CountryUtil.isCN matches, the EN template otherwise.
        if (CountryUtil.isCN(infoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_FINANCE_TRANSFER_NOTICE_NAME_EN");
        }
        sysEmailSendEntity.setUsers(infoTable.getEmail());
        // The message-queue record is published only after sendEmail returns normally. If sending
        // throws, the catch skips the web notice record as well.
        try {
            emailService.sendEmail(sysEmailSendEntity);
            WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, table.getCId());
            mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the properties that share a name from the view into a new DTO; DTO fields the view
     * lacks stay unset.
     */
    private FinanceCustomTransferSearchDto transform(FinanceCustomTransferView financeCustomTransferView) {
        FinanceCustomTransferSearchDto financeCustomTransferSearchDto = new FinanceCustomTransferSearchDto();
        BeanUtils.copyProperties(financeCustomTransferView, financeCustomTransferSearchDto);
        return financeCustomTransferSearchDto;
    }

    /**
     * 获取订单号
     *
     * @return
     */
    private String getOrderNo() {
        // The transfer serial comes from GetRandom.getOrderNo called with the fixed "PTC"
        // argument.
        String orderNo = GetRandom.getOrderNo("PTC");
        return orderNo;
    }

    /**
     * Reloads the customer by the transfer's customId and then applies the same debit as the
     * two-argument form.
     */
    private void updateCustomWalletReduceBalance(FinanceCustomTransferTable table) throws Exception {
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(table.getCustomId());
        updateCustomWalletReduceBalance(table, customInfoTable);
    }

    /**
     * Debits the wallet and records a TRANSFER history entry with the negated amount. Both use the
     * transfer's amount, so the balance change and the history always carry the same value.
     */
    private void updateCustomWalletReduceBalance(FinanceCustomTransferTable table, CustomInfoTable customInfoTable) throws Exception {
        // The amount is negated and added. Example: a balance of 100 and a transfer of 30 leave
        // 70, and the history entry records -30.
        customInfoTable.setBalance(customInfoTable.getBalance().add(table.getAmount().negate()));
        customInfoRepository.save(customInfoTable);
        CustomWalletHistoryAddEntity entity = new CustomWalletHistoryAddEntity(CustomWalletSourceEnum.TRANSFER);
        entity.setCustomId(customInfoTable.getId());
        entity.setCId(customInfoTable.getCId());
        entity.setAmount(table.getAmount().negate());
        entity.setNote("transfer to login");
        customWalletHistoryService.add(entity);
    }
}
