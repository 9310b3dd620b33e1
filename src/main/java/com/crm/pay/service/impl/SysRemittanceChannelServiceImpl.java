/*
 * Manages remittance channel records: listing and lookups that fill in missing deposit limits from
 * configuration, admin add, update, delete and batch save, paged and full searches, and the bank
 * lists of channels whose bankValid is 1. getValidatedAmount reads the autolimit config and the
 * FINANCE_DEPOSIT_MAX and FINANCE_DEPOSIT_MIN rows into per-thread fields, which getAllList and
 * getSysRemittanceChannelByCode read right after it on the same thread. Every admin write first
 * checks an emailed code through emailService; sendEmailCode issues that code. The property field
 * is passed through AESUtil.encrypt on writes and AESUtil.decrypt in transform, with the key taken
 * from the FINANCE_PROPERTY_KEY config row.
 */
package com.crm.pay.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dao.mapper.SysRemittanceChannelMapper;
import com.crm.pay.dao.repository.SysRemittanceChannelRepository;
import com.crm.pay.entity.property.TelegraphicPayPropertyEntity;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.SysChannelBankService;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.SysRemittanceChannelService;
import com.crm.pay.service.impl.base.BaseUploadServiceImpl;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelByCIdDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelGetCodeDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelSearchDto;
import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.system.config.SendUpdateEmailCodeEntity;
import com.crm.rely.backend.core.entity.system.config.autolimit.SysConfigAutolimitEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelAddEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelBasehUpdateEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelBatchUpdateEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelByCIdEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelByCodeEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelDeleteEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelListEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelSearchEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelUpdateCustomByCIdEntity;
import com.crm.rely.backend.core.entity.system.remittance.SysRemittanceChannelUpdateEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.core.pojo.view.SysRemittanceChannelShowView;
import com.crm.rely.backend.core.pojo.view.SysRemittanceChannelView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.FormatPage;
import com.crm.rely.backend.util.GetRandom;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service bean; the base class supplies saveFile, which uploadFile uses to store files.
 */
@Service
public class SysRemittanceChannelServiceImpl extends BaseUploadServiceImpl implements SysRemittanceChannelService {

    @Autowired
    private SysRemittanceChannelRepository sysRemittanceChannelRepository;

    @Autowired
    private SysRemittanceChannelMapper sysRemittanceChannelMapper;

    @Autowired
    private SysChannelBankService sysChannelBankService;

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private FinanceRateService financeRateService;

    @Autowired
    private EmailService emailService;

    /**
     * Per-thread limits filled by getValidatedAmount, which clears all five before refilling them,
     * so a reader sees only the values from the last call on its own thread.
     */
    private ThreadLocal<BigDecimal> maxAmount = new ThreadLocal<>();
    private ThreadLocal<BigDecimal> minAmount = new ThreadLocal<>();
    /**
     * Always the plain FINANCE_DEPOSIT_MAX value, even when the autolimit window has replaced
     * maxAmount; excluded channels that have no max of their own fall back to it.
     */
    private ThreadLocal<BigDecimal> globalMaxAmount = new ThreadLocal<>();
    /**
     * Holds 1 only while the autolimit config is switched on; otherwise it is null.
     */
    private ThreadLocal<Integer> autolimitVaild = new ThreadLocal<>();
    /**
     * Channel codes listed in the autolimit config whose own max amount survives when autolimit is
     * on.
     */
    private ThreadLocal<List<String>> excludeCodes = new ThreadLocal<>();

    /**
     * Builds the client-facing channel list from the mapper query: skips state-restricted rows,
     * fills in limits, picks a rate and rewrites or blanks the property of each row.
     */
    @Override
    public BaseResultDto<List<SysRemittanceChannelDto>> getAllList(SysRemittanceChannelListEntity entity) throws Exception {

        List<SysRemittanceChannelView> sysRemittanceChannelViews = sysRemittanceChannelMapper.getAllByValidOrderBySubIndex(entity);

        if (sysRemittanceChannelViews != null && sysRemittanceChannelViews.size() > 0) {

            // Must run before the loop, because the loop reads the per-thread limits this call
            // sets.
            getValidatedAmount();

            List<SysRemittanceChannelDto> sysRemittanceChannelDtos = new ArrayList<>(sysRemittanceChannelViews.size());
            for (SysRemittanceChannelView sysRemittanceChannelView : sysRemittanceChannelViews) {

                // A channel restricted to states is dropped when the request gives no state. For
                // example, a row with states "CA,NY" and an empty request state is skipped, while
                // a row with no states is always kept.
                if (!Strings.isNullOrEmpty(sysRemittanceChannelView.getStates()) && Strings.isNullOrEmpty(entity.getState())) {
                    continue;
                }

                // The max is replaced when autolimit is on or the row has none. An excluded code
                // keeps its own max and takes the global max only if it has none. Any other code
                // takes maxAmount: the window amount when autolimit is on, or FINANCE_DEPOSIT_MAX
                // when it is off. For example, with autolimit on, a row with max 500 that is not
                // excluded is given the current window amount.
                if ((autolimitVaild.get() != null && autolimitVaild.get().equals(1)) || sysRemittanceChannelView.getMaxAmount() == null) {
                    if (excludeCodes.get() != null && excludeCodes.get().contains(sysRemittanceChannelView.getCode())) {
                        if (sysRemittanceChannelView.getMaxAmount() == null) {
                            sysRemittanceChannelView.setMaxAmount(globalMaxAmount.get());
                        }
                    } else {
                        sysRemittanceChannelView.setMaxAmount(maxAmount.get());
                    }
                }

                // A missing min falls back to FINANCE_DEPOSIT_MIN; a row's own min is never
                // overridden.
                if (sysRemittanceChannelView.getMinAmount() == null) {
                    sysRemittanceChannelView.setMinAmount(minAmount.get());
                }

                // The mapped row goes through the same conversion as table rows: comma lists are
                // split, and the property is decrypted for the four special codes and set to null
                // for every other code.
                SysRemittanceChannelSearchDto dto = this.transform(sysRemittanceChannelView);

                // A rate is given only to the two telegraphic codes, the digital code, and
                // channels with bankValid other than 1 that have both currencies set. The row's
                // own rate wins over its finance rate. The finally block sets the result on the
                // dto even when it stays null. The _SPECIAL code is not named here, so it gets a
                // rate only through the currency condition.
                BigDecimal rate = null;
                try {
                    if ("UNION_PAY_TELEGRAPHIC".equals(sysRemittanceChannelView.getCode()) ||
                            "UNION_PAY_TELEGRAPHIC_TWO".equals(sysRemittanceChannelView.getCode()) ||
                            "DIGITAL_PAY_TYPE_KEY".equals(sysRemittanceChannelView.getCode()) ||
                            (sysRemittanceChannelView.getBankValid() != null && !sysRemittanceChannelView.getBankValid().equals(1) && !Strings.isNullOrEmpty(sysRemittanceChannelView.getCurrency()) && !Strings.isNullOrEmpty(sysRemittanceChannelView.getTransformCurrency()))
                    ) {
                        if (sysRemittanceChannelView.getRate() != null) {
                            rate = sysRemittanceChannelView.getRate();
                        } else {
                            rate = sysRemittanceChannelView.getFinanceRate();
                        }
                    }
                } finally {
                    dto.setRate(rate);
                }

                // For the telegraphic codes, the decrypted property is rewritten by
                // getPropertyString with fresh random bankMsg values. The digital code keeps its
                // decrypted property unchanged, and every other channel returns no property.
                if ("UNION_PAY_TELEGRAPHIC".equals(dto.getCode()) || "UNION_PAY_TELEGRAPHIC_TWO".equals(dto.getCode()) || "UNION_PAY_TELEGRAPHIC_SPECIAL".equals(dto.getCode()) || "DIGITAL_PAY_TYPE_KEY".equals(dto.getCode())) {

                    String propertyString = null;
                    if ("DIGITAL_PAY_TYPE_KEY".equals(dto.getCode())) {
                        propertyString = dto.getProperty();
                    } else {
                        propertyString = this.getPropertyString(dto.getProperty());
                    }

                    dto.setProperty(propertyString);

                } else {
                    dto.setProperty(null);
                }

                sysRemittanceChannelDtos.add(dto);
            }
            return BaseResultDto.success(sysRemittanceChannelDtos);
        }

        // An empty or null query result still counts as success, just with no data.
        return BaseResultDto.success();
    }


    /**
     * Wraps getByCode and turns a missing or invalid code into an error result instead of null.
     */
    @Override
    public BaseResultDto<SysRemittanceChannelDto> get(SysRemittanceChannelByCodeEntity entity) throws Exception {

        SysRemittanceChannelDto sysRemittanceChannelDto = this.getByCode(entity.getCode());
        if (sysRemittanceChannelDto == null) {
            return BaseResultDto.error();
        }
        return BaseResultDto.success(sysRemittanceChannelDto);
    }

    /**
     * Looks up a valid channel with its limits filled in, as getSysRemittanceChannelByCode does.
     * Returns null when no valid row exists.
     */
    @Override
    public SysRemittanceChannelDto getByCode(String code) throws Exception {

        SysRemittanceChannelTable sysRemittanceChancelTable = this.getSysRemittanceChannelByCode(code);

        if (sysRemittanceChancelTable == null) {
            return null;
        }

        SysRemittanceChannelDto sysRemittanceChannelDto = sysRemittanceChancelTable.transferToDto(SysRemittanceChannelDto.class);

        // Only the three telegraphic codes keep the property taken from the table. Here, unlike
        // getAllList, the digital code loses it.
        if (!("UNION_PAY_TELEGRAPHIC".equals(sysRemittanceChannelDto.getCode()) || "UNION_PAY_TELEGRAPHIC_TWO".equals(sysRemittanceChannelDto.getCode()) || "UNION_PAY_TELEGRAPHIC_SPECIAL".equals(sysRemittanceChannelDto.getCode()))) {
            sysRemittanceChannelDto.setProperty(null);
        }

        // A channel with bankValid other than 1 and both currencies set gets a live rate from
        // financeRateService. Unlike getAllList, this ignores any rate stored on the row.
        if (sysRemittanceChannelDto.getBankValid() != null && !sysRemittanceChannelDto.getBankValid().equals(1) && sysRemittanceChannelDto.getCurrency() != null && sysRemittanceChannelDto.getTransformCurrency() != null) {
            BigDecimal rate = financeRateService.getRate(sysRemittanceChannelDto.getCurrency(), sysRemittanceChannelDto.getTransformCurrency(), 0);
            sysRemittanceChannelDto.setRate(rate);
        }

        return sysRemittanceChannelDto;
    }

    /**
     * Plain repository lookup; unlike the other overloads it applies no limit defaults.
     */
    @Override
    public SysRemittanceChannelTable getByCode(String code, boolean valid) throws Exception {

        SysRemittanceChannelTable sysRemittanceChancelTable = null;
        if (valid) {
            sysRemittanceChancelTable = sysRemittanceChannelRepository.getFirstByCodeAndValid(code, 1);
        } else {
            sysRemittanceChancelTable = sysRemittanceChannelRepository.getFirstByCode(code);
        }
        return sysRemittanceChancelTable;
    }

    @Override
    public SysRemittanceChannelTable getSysRemittanceChannelByCode(String code) throws ServiceException {
        return this.getSysRemittanceChannelByCode(code, true);
    }

    /**
     * When valid is true, only rows with valid = 1 match. The limit defaults follow the same rule
     * as in getAllList, and they are set directly on the table object the repository returned.
     */
    @Override
    public SysRemittanceChannelTable getSysRemittanceChannelByCode(String code, boolean valid) throws ServiceException {

        SysRemittanceChannelTable sysRemittanceChancelTable = null;
        if (valid) {
            sysRemittanceChancelTable = sysRemittanceChannelRepository.getFirstByCodeAndValid(code, 1);
        } else {
            sysRemittanceChancelTable = sysRemittanceChannelRepository.getFirstByCode(code);
        }

        if (sysRemittanceChancelTable == null) {
            return null;
        }

        // Called only after a row is found, so a missing code never reads the config.
        this.getValidatedAmount();

        if ((autolimitVaild.get() != null && autolimitVaild.get().equals(1)) || sysRemittanceChancelTable.getMaxAmount() == null) {
            if (excludeCodes.get() != null && excludeCodes.get().contains(sysRemittanceChancelTable.getCode())) {

                if (sysRemittanceChancelTable.getMaxAmount() == null) {
                    sysRemittanceChancelTable.setMaxAmount(globalMaxAmount.get());
                }
            } else {
                sysRemittanceChancelTable.setMaxAmount(maxAmount.get());
            }
        }

        if (sysRemittanceChancelTable.getMinAmount() == null) {
            sysRemittanceChancelTable.setMinAmount(minAmount.get());
        }

        return sysRemittanceChancelTable;
    }

    /**
     * Creates a channel after checking the email code and making sure the code is not already in
     * use. Each check throws ServiceException, and the transaction rolls back on any exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(SysRemittanceChannelAddEntity entity) throws ServiceException {

        emailService.validateCode(entity.getEmail(), entity.getEmailCode());
        this.existCode(entity.getCode());

        SysRemittanceChannelTable sysRemittanceChannelTable = new SysRemittanceChannelTable();
        BeanUtils.copyProperties(entity, sysRemittanceChannelTable);

        // List fields are stored as one comma-joined string, for example ["3","7"] becomes "3,7".
        // An empty or null list leaves the field as BeanUtils copied it.
        if (entity.getCIds() != null && entity.getCIds().size() > 0) {
            sysRemittanceChannelTable.setCIds(String.join(",", entity.getCIds()));
        }

        if (entity.getExcludeCIds() != null && entity.getExcludeCIds().size() > 0) {
            sysRemittanceChannelTable.setExcludeCIds(String.join(",", entity.getExcludeCIds()));
        }

        sysRemittanceChannelRepository.save(sysRemittanceChannelTable);

        sysConfigService.getByCode("FINANCE_PROPERTY_KEY");

        sysRemittanceChannelTable.setProperty(AESUtil.encrypt(sysRemittanceChannelTable.getProperty(), this.getPropertyKey()));

        // Bank rows are written only for channels that use bank lists (bankValid 1).
        if (entity.getBankValid() != null && entity.getBankValid().equals(1)) {
            sysChannelBankService.save(entity.getCode(), entity.getBanks());
        }

    }

    /**
     * Deletes by id after checking the email code. The three telegraphic codes can never be
     * deleted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(SysRemittanceChannelDeleteEntity entity) throws ServiceException {

        emailService.validateCode(entity.getEmail(), entity.getEmailCode());

        SysRemittanceChannelTable sysRemittanceChannelTable = sysRemittanceChannelRepository.findFirstById(entity.getId());

        if (sysRemittanceChannelTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        if ("UNION_PAY_TELEGRAPHIC".equals(sysRemittanceChannelTable.getCode()) || "UNION_PAY_TELEGRAPHIC_TWO".equals(sysRemittanceChannelTable.getCode()) || "UNION_PAY_TELEGRAPHIC_SPECIAL".equals(sysRemittanceChannelTable.getCode())) {
            throw ServiceException.exception("SPECIAL_CHANNEL_NOT_DELETE");
        }

        sysRemittanceChannelRepository.delete(sysRemittanceChannelTable);

        // When the deleted channel used banks, saving a null bank list for its code clears them in
        // the same transaction.
        if (sysRemittanceChannelTable.getBankValid() != null && sysRemittanceChannelTable.getBankValid().equals(1)) {
            sysChannelBankService.save(sysRemittanceChannelTable.getCode(), null);
        }
    }

    /**
     * Updates one channel by id. A code change is refused for the three telegraphic channels, and
     * a new code must not already exist.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(SysRemittanceChannelUpdateEntity entity) throws ServiceException {

        emailService.validateCode(entity.getEmail(), entity.getEmailCode());

        SysRemittanceChannelTable sysRemittanceChannelTable = sysRemittanceChannelRepository.findFirstById(entity.getId());

        if (sysRemittanceChannelTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        // The uniqueness check runs only when the code actually changes, so saving a channel under
        // its own code does not trip remittance_channel_code_exist.
        if (sysRemittanceChannelTable.getCode() != null && !sysRemittanceChannelTable.getCode().equals(entity.getCode())) {

            if ("UNION_PAY_TELEGRAPHIC".equals(sysRemittanceChannelTable.getCode()) || "UNION_PAY_TELEGRAPHIC_TWO".equals(sysRemittanceChannelTable.getCode()) || "UNION_PAY_TELEGRAPHIC_SPECIAL".equals(sysRemittanceChannelTable.getCode())) {
                throw ServiceException.exception("SPECIAL_CHANNEL_NOT_DELETE");
            }

            this.existCode(entity.getCode());
        }

        // The telegraphic channels are forced to use no banks, whatever the request sends.
        if ("UNION_PAY_TELEGRAPHIC".equals(sysRemittanceChannelTable.getCode()) || "UNION_PAY_TELEGRAPHIC_TWO".equals(sysRemittanceChannelTable.getCode()) || "UNION_PAY_TELEGRAPHIC_SPECIAL".equals(sysRemittanceChannelTable.getCode())) {
            entity.setBanks(null);
            entity.setBankValid(0);
        }

        // The bank list is saved unless both the stored and the incoming bankValid are exactly 0.
        // For example, going from 1 to 0 still saves the request's banks. This runs before
        // copyProperties, so banks are filed under the stored code, not the new one.
        if ((sysRemittanceChannelTable.getBankValid() == null || !sysRemittanceChannelTable.getBankValid().equals(0)) || (entity.getBankValid() == null || !entity.getBankValid().equals(0))) {
            sysChannelBankService.save(sysRemittanceChannelTable.getCode(), entity.getBanks());
        }

        BeanUtils.copyProperties(entity, sysRemittanceChannelTable);

        // Unlike add, an empty list here clears the stored field to null.
        if (entity.getCIds() != null && entity.getCIds().size() > 0) {
            sysRemittanceChannelTable.setCIds(String.join(",", entity.getCIds()));
        } else {
            sysRemittanceChannelTable.setCIds(null);
        }

        if (entity.getExcludeCIds() != null && entity.getExcludeCIds().size() > 0) {
            sysRemittanceChannelTable.setExcludeCIds(String.join(",", entity.getExcludeCIds()));
        } else {
            sysRemittanceChannelTable.setExcludeCIds(null);
        }

        if (entity.getCountrys() != null && entity.getCountrys().size() > 0) {
            sysRemittanceChannelTable.setCountrys(String.join(",", entity.getCountrys()));
        } else {
            sysRemittanceChannelTable.setCountrys(null);
        }

        if (entity.getStates() != null && entity.getStates().size() > 0) {
            sysRemittanceChannelTable.setStates(String.join(",", entity.getStates()));
        } else {
            sysRemittanceChannelTable.setStates(null);
        }

        // The property copied from the request is encrypted with the config key before saving.
        sysRemittanceChannelTable.setProperty(AESUtil.encrypt(sysRemittanceChannelTable.getProperty(), this.getPropertyKey()));

        sysRemittanceChannelRepository.save(sysRemittanceChannelTable);
    }

    /**
     * Replaces the whole channel set with the given list. Rows with an id update existing
     * channels, rows without an id are created, and existing channels missing from the list are
     * deleted together with their banks.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(SysRemittanceChannelBatchUpdateEntity entity, List<SysRemittanceChannelBasehUpdateEntity> entitys) throws ServiceException {

        emailService.validateCode(entity.getEmail(), entity.getEmailCode());

        List<SysRemittanceChannelTable> sysRemittanceChannelTables = sysRemittanceChannelRepository.findAll();

        // An empty list keeps no channel, so the deletion at the end removes them all with their banks.
        if (entitys == null) {
            entitys = new ArrayList<>();
        }

        // Holds the codes already seen in this batch, so a duplicate code anywhere in the list
        // fails the whole batch.
        Map<String, String> mapCurrency = new HashMap<>(sysRemittanceChannelTables.size());
        // Existing channels by id; each matched id is removed, so the entries left at the end are
        // the channels to delete.
        Map<Long, SysRemittanceChannelTable> mapId = new HashMap<>(sysRemittanceChannelTables.size());

        for (SysRemittanceChannelTable sysRemittanceChannelTable : sysRemittanceChannelTables) {
            mapId.put(sysRemittanceChannelTable.getId(), sysRemittanceChannelTable);
        }

        List<SysRemittanceChannelTable> sysRemittanceChannelSaveTable = new ArrayList<>(entitys.size());
        for (int i = 0, size = entitys.size(); i < size; i++) {
            SysRemittanceChannelBasehUpdateEntity sysRemittanceChannelBasehUpdateEntity = entitys.get(i);

            String key = sysRemittanceChannelBasehUpdateEntity.getCode();
            if (mapCurrency.containsKey(key)) {
                throw ServiceException.exception("remit_channel_code_exist");
            }
            mapCurrency.put(key, key);

            SysRemittanceChannelTable sysRemittanceChannelTable = null;
            // An id that matches no existing channel aborts the batch, and the transaction rolls
            // back any bank saves already done.
            if (sysRemittanceChannelBasehUpdateEntity.getId() != null) {

                sysRemittanceChannelTable = mapId.get(sysRemittanceChannelBasehUpdateEntity.getId());
                if (sysRemittanceChannelTable == null) {
                    throw new ServiceException("info_not_found");
                }

                // Channels other than the four special codes keep their stored property, so the
                // request cannot overwrite it.
                if (!"UNION_PAY_TELEGRAPHIC".equals(sysRemittanceChannelTable.getCode()) && !"UNION_PAY_TELEGRAPHIC_TWO".equals(sysRemittanceChannelTable.getCode()) && !"UNION_PAY_TELEGRAPHIC_SPECIAL".equals(sysRemittanceChannelTable.getCode()) && !"DIGITAL_PAY_TYPE_KEY".equals(sysRemittanceChannelTable.getCode())) {
                    sysRemittanceChannelBasehUpdateEntity.setProperty(sysRemittanceChannelTable.getProperty());
                }

                BeanUtils.copyProperties(sysRemittanceChannelBasehUpdateEntity, sysRemittanceChannelTable);

                // Only rows with an id reach this bank save, and only when bankValid is 1.
                if (sysRemittanceChannelBasehUpdateEntity.getBankValid() != null && sysRemittanceChannelBasehUpdateEntity.getBankValid().equals(1)) {
                    sysChannelBankService.save(sysRemittanceChannelBasehUpdateEntity.getCode(), sysRemittanceChannelBasehUpdateEntity.getBanks());
                }
                mapId.remove(sysRemittanceChannelTable.getId());
            } else {

                // A new row records the request's modify ip, user and time as its add values and
                // leaves its modify fields empty.
                sysRemittanceChannelTable = new SysRemittanceChannelTable();
                BeanUtils.copyProperties(sysRemittanceChannelBasehUpdateEntity, sysRemittanceChannelTable);

                sysRemittanceChannelTable.setAddIp(sysRemittanceChannelBasehUpdateEntity.getModifyIp());
                sysRemittanceChannelTable.setAddUser(sysRemittanceChannelBasehUpdateEntity.getModifyUser());
                sysRemittanceChannelTable.setAddTime(sysRemittanceChannelBasehUpdateEntity.getModifyTime());

                sysRemittanceChannelTable.setModifyTime(null);
                sysRemittanceChannelTable.setModifyIp(null);
                sysRemittanceChannelTable.setModifyUser(null);
            }

            if (sysRemittanceChannelBasehUpdateEntity.getCIds() != null && sysRemittanceChannelBasehUpdateEntity.getCIds().size() > 0) {
                sysRemittanceChannelTable.setCIds(String.join(",", sysRemittanceChannelBasehUpdateEntity.getCIds()));
            } else {
                sysRemittanceChannelTable.setCIds(null);
            }

            if (sysRemittanceChannelBasehUpdateEntity.getCountrys() != null && sysRemittanceChannelBasehUpdateEntity.getCountrys().size() > 0) {
                sysRemittanceChannelTable.setCountrys(String.join(",", sysRemittanceChannelBasehUpdateEntity.getCountrys()));
            } else {
                sysRemittanceChannelTable.setCountrys(null);
            }

            if (sysRemittanceChannelBasehUpdateEntity.getStates() != null && sysRemittanceChannelBasehUpdateEntity.getStates().size() > 0) {
                sysRemittanceChannelTable.setStates(String.join(",", sysRemittanceChannelBasehUpdateEntity.getStates()));
            } else {
                sysRemittanceChannelTable.setStates(null);
            }

            if (sysRemittanceChannelBasehUpdateEntity.getExcludeCIds() != null && sysRemittanceChannelBasehUpdateEntity.getExcludeCIds().size() > 0) {
                sysRemittanceChannelTable.setExcludeCIds(String.join(",", sysRemittanceChannelBasehUpdateEntity.getExcludeCIds()));
            } else {
                sysRemittanceChannelTable.setExcludeCIds(null);
            }

            // Encrypts the incoming property for the special codes and for new rows. An existing
            // non-special row keeps its stored value as it was, so it is not encrypted a second
            // time.
            if ("UNION_PAY_TELEGRAPHIC".equals(sysRemittanceChannelTable.getCode()) || "UNION_PAY_TELEGRAPHIC_TWO".equals(sysRemittanceChannelTable.getCode()) || "UNION_PAY_TELEGRAPHIC_SPECIAL".equals(sysRemittanceChannelTable.getCode()) || "DIGITAL_PAY_TYPE_KEY".equals(sysRemittanceChannelTable.getCode()) || sysRemittanceChannelBasehUpdateEntity.getId() == null) {
                sysRemittanceChannelTable.setProperty(AESUtil.encrypt(sysRemittanceChannelTable.getProperty(), this.getPropertyKey()));
            }


            sysRemittanceChannelSaveTable.add(sysRemittanceChannelTable);
        }


        if (sysRemittanceChannelSaveTable != null && !sysRemittanceChannelSaveTable.isEmpty()) {
            sysRemittanceChannelRepository.save(sysRemittanceChannelSaveTable);
        }

        // Whatever is left in mapId was not in the request. Those rows are deleted, and their bank
        // rows are removed by code.
        if (!mapId.isEmpty()) {

            Collection<SysRemittanceChannelTable> channelTables = mapId.values();

            List<String> codes = new ArrayList<>(channelTables.size());

            for (SysRemittanceChannelTable sysRemittanceChannelTable : channelTables) {
                codes.add(sysRemittanceChannelTable.getCode());
            }

            sysRemittanceChannelRepository.delete(channelTables);

            sysChannelBankService.deleteByChannelCodes(codes);
        }
    }


    /**
     * Paged search; rows are sorted by subIndex ascending, then by addTime newest first. The
     * LinkedHashMap keeps that key order.
     */
    @Override
    public ResultWithPagerDto<SysRemittanceChannelSearchDto> searchPageList(SysRemittanceChannelSearchEntity entity) throws ServiceException {

        Map<String, String> map = new LinkedHashMap<>(1);
        map.put("subIndex", "asc");
        map.put("addTime", "desc");

        Pageable pageable = FormatPage.formatPageable(entity.getPage(), map);

        Specification specification = this.getSpecification(entity);

        Page<SysRemittanceChannelTable> sysRemittanceChannelTables = sysRemittanceChannelRepository.findAll(specification, pageable);
        long count = sysRemittanceChannelTables.getTotalElements();
        PageDto pageDto = PageDto.format(entity.getPage(), count);

        // With no matches, only the pager is returned and no rows are converted.
        if (count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<SysRemittanceChannelSearchDto> sysRemittanceChannelSearchDtos = this.transform(sysRemittanceChannelTables.getContent());
        return ResultWithPagerDto.success(pageDto, sysRemittanceChannelSearchDtos);
    }


    /**
     * Returns every channel that has a code, ordered by type and subIndex, with banks attached to
     * the bankValid channels. Returns null when there are none.
     */
    @Override
    public List<SysRemittanceChannelSearchDto> searchList() throws ServiceException {

        List<SysRemittanceChannelTable> sysRemittanceChannelTables = sysRemittanceChannelRepository.getAllByCodeNotNullOrderByTypeAscSubIndex();
        List<SysRemittanceChannelSearchDto> transforms = this.transform(sysRemittanceChannelTables);

        if (transforms != null && transforms.size() > 0) {

            List<String> codes = new ArrayList<>();
            for (SysRemittanceChannelSearchDto sysRemittanceChannelSearchDto : transforms) {
                if (sysRemittanceChannelSearchDto.getBankValid() != null && sysRemittanceChannelSearchDto.getBankValid().equals(1)) {
                    codes.add(sysRemittanceChannelSearchDto.getCode());
                }
            }

            if (codes != null && codes.size() > 0) {

                // Banks for all bank-using channels are fetched in one call and then shared out by
                // channel code.
                List<SysChannelBankDto> sysChannelBankDtos = sysChannelBankService.getByChannelCodes(codes);
                if (sysChannelBankDtos != null && sysChannelBankDtos.size() > 0) {
                    for (SysRemittanceChannelSearchDto sysRemittanceChannelSearchDto : transforms) {
                        if (sysRemittanceChannelSearchDto.getBankValid() != null && sysRemittanceChannelSearchDto.getBankValid().equals(1)) {

                            List<SysChannelBankDto> channelBanks = new ArrayList<>();
                            // Each matched bank is removed from the shared list, so later channels
                            // scan fewer entries. Decrementing both size and i keeps the loop on
                            // the element that shifted into the freed slot. For example, with
                            // banks [A1, B1, A2], channel A takes A1 and A2 and leaves [B1] for
                            // channel B.
                            for (int i = 0, size = sysChannelBankDtos.size(); i < size; i++) {
                                SysChannelBankDto sysChannelBankDto = sysChannelBankDtos.get(i);
                                if (sysChannelBankDto.getChannelCode().equals(sysRemittanceChannelSearchDto.getCode())) {
                                    channelBanks.add(sysChannelBankDto);
                                    sysChannelBankDtos.remove(sysChannelBankDto);
                                    size--;
                                    // the next element has moved into the current index
                                    i--;
                                }
                            }

                            sysRemittanceChannelSearchDto.setBanks(channelBanks);
                        }
                    }
                }
            }

            return transforms;
        }

        return null;
    }


    /**
     * Returns a code dto for every channel, or null when the table is empty.
     */
    @Override
    public List<SysRemittanceChannelGetCodeDto> getCodeList() throws ServiceException {
        List<SysRemittanceChannelTable> sysRemittanceChannelTables = sysRemittanceChannelRepository.findAll();
        List<SysRemittanceChannelGetCodeDto> transforms = this.transformGetCode(sysRemittanceChannelTables);
        if (transforms != null && transforms.size() > 0) {
            return transforms;
        }
        return null;
    }

    /**
     * Loads one channel by id or throws info_not_found, and attaches its banks only when bankValid
     * is 1.
     */
    @Override
    public SysRemittanceChannelSearchDto searchSingle(SingleLongEntity entity) throws ServiceException {

        SysRemittanceChannelTable sysRemittanceChannelTable = sysRemittanceChannelRepository.getFirstById(entity.getId());
        if (sysRemittanceChannelTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        SysRemittanceChannelSearchDto sysRemittanceChannelSearchDto = this.transform(sysRemittanceChannelTable);

        if (sysRemittanceChannelTable.getBankValid() != null && sysRemittanceChannelTable.getBankValid().equals(1)) {
            List<SysChannelBankDto> sysChannelBankDtos = sysChannelBankService.getByChannelCode(sysRemittanceChannelTable.getCode());
            sysRemittanceChannelSearchDto.setBanks(sysChannelBankDtos);
        }
        return sysRemittanceChannelSearchDto;
    }

    /**
     * Stores the upload under the "/remittance/channel" folder through the base class and returns
     * the saved path.
     */
    @Override
    public String uploadFile(MultipartFile file) throws Exception {

        String middlePath = "/remittance/channel";

        String path = saveFile(middlePath, file);
        return path;
    }

    /**
     * Returns the channel views the mapper selects for the given id. It returns null only when the
     * mapper does, and an empty result stays an empty list.
     */
    @Override
    public List<SysRemittanceChannelByCIdDto> getCustomRemittanceChannel(SysRemittanceChannelByCIdEntity entity) {

        List<SysRemittanceChannelShowView> views = sysRemittanceChannelMapper.getSelectByCId(entity);

        if (views == null) {
            return null;
        }
        List<SysRemittanceChannelByCIdDto> dtos = new ArrayList<>(views.size());
        for (SysRemittanceChannelShowView view : views) {
            SysRemittanceChannelByCIdDto dto = new SysRemittanceChannelByCIdDto();
            BeanUtils.copyProperties(view, dto);
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * First removes the given CId from every channel, then assigns it to the listed channel codes.
     * An empty or null code list leaves it removed from all channels, and both steps share one
     * transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateCustomRemittanceChannel(SysRemittanceChannelUpdateCustomByCIdEntity entity) {

        sysRemittanceChannelMapper.updateAllChannelRemoveCId(entity.getCId());

        if (entity.getRemittanceChannelCodes() == null || entity.getRemittanceChannelCodes().size() <= 0) {
            return;
        }

        sysRemittanceChannelMapper.updateChannelCIdByCIdAndChannelCode(entity);
    }

    @Override
    public void sendEmailCode(SendUpdateEmailCodeEntity entity) throws ServiceException {

        SysEmailSendEntity sysEmailSendEntity = createSendEmailCodeEntity(entity);

        // The code is read back from the template map so that emailService gets the same value the
        // email shows.
        emailService.sendCode(sysEmailSendEntity, (String) sysEmailSendEntity.getMap().get("V_CODE_V"));
    }

    /**
     * Builds the template data: a random code from GetRandom.getRandom(6), an expiry five minutes
     * from now, and the send time. It is addressed to the requester's email and uses the
     * config-update template.
     */
    private SysEmailSendEntity createSendEmailCodeEntity(SendUpdateEmailCodeEntity entity) {
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();

        Map<String, String> map = new HashMap<>(2);

        String code = GetRandom.getRandom(6);

        map.put("V_CODE_V", code);
        Date time = DateUtil.operationMinute(new Date(), 5);
        map.put("V_EXPIRE_TIME_V", DateUtil.formatTime(time));
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        sysEmailSendEntity.setAddIp(entity.getIp());
        sysEmailSendEntity.setAddTime(entity.getTime());
        sysEmailSendEntity.setUsers(entity.getEmail());
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.UPDATE_CONFIG_EMAIL_CODE);
        sysEmailSendEntity.setTemplateName("CONFIG_UPDATE_EMAIL_CODE_SEND");
        sysEmailSendEntity.setMap(map);
        return sysEmailSendEntity;
    }

    /**
     * Each non-empty filter adds an equality predicate, and all of them are combined with AND.
     * With no filters, where receives an empty array and every row matches.
     */
    private Specification getSpecification(SysRemittanceChannelSearchEntity entity) {

        Specification<SysRemittanceChannelTable> specification = (root, query, cb) -> {

            List<Predicate> predicates = new ArrayList<>(5);

            if (!Strings.isNullOrEmpty(entity.getName())) {
                predicates.add(cb.equal(root.get("name").as(String.class), entity.getName()));
            }

            if (!Strings.isNullOrEmpty(entity.getEnName())) {
                predicates.add(cb.equal(root.get("enName").as(String.class), entity.getEnName()));
            }

            if (!Strings.isNullOrEmpty(entity.getCode())) {
                predicates.add(cb.equal(root.get("code").as(String.class), entity.getCode()));
            }

            if (entity.getValid() != null) {
                predicates.add(cb.equal(root.get("valid").as(String.class), entity.getValid()));
            }

            if (entity.getBankValid() != null) {
                predicates.add(cb.equal(root.get("bankValid").as(Long.class), entity.getBankValid()));
            }

            Predicate[] pre = new Predicate[predicates.size()];
            return query.where(predicates.toArray(pre)).getRestriction();
        };

        return specification;
    }

    /**
     * Converts table rows one by one. A row whose conversion throws ServiceException is printed
     * and left out. Returns null for a null or empty input.
     */
    private List<SysRemittanceChannelSearchDto> transform(List<SysRemittanceChannelTable> sysRemittanceChannelTables) {

        if (sysRemittanceChannelTables != null && sysRemittanceChannelTables.size() > 0) {
            List<SysRemittanceChannelSearchDto> sysRemittanceChannelSearchDtos = new ArrayList<>(sysRemittanceChannelTables.size());

            sysRemittanceChannelTables.forEach(value -> {
                try {
                    sysRemittanceChannelSearchDtos.add(transform(value));
                } catch (ServiceException e) {
                    e.printStackTrace();
                }
            });
            return sysRemittanceChannelSearchDtos;
        }

        return null;
    }

    /**
     * Copies the fields, splits the comma-joined CIds, exclude CIds, countries and states into
     * lists, and decrypts the property for the four special codes only. Reading the key can throw
     * system_error when FINANCE_PROPERTY_KEY is missing.
     */
    private SysRemittanceChannelSearchDto transform(SysRemittanceChannelTable sysRemittanceChannelTable) throws ServiceException {

        SysRemittanceChannelSearchDto sysRemittanceChannelSearchDto = new SysRemittanceChannelSearchDto();
        BeanUtils.copyProperties(sysRemittanceChannelTable, sysRemittanceChannelSearchDto);

        if (!Strings.isNullOrEmpty(sysRemittanceChannelTable.getCIds())) {
            sysRemittanceChannelSearchDto.setCIds(Arrays.asList(sysRemittanceChannelTable.getCIds().split(",")));
        }

        if (!Strings.isNullOrEmpty(sysRemittanceChannelTable.getExcludeCIds())) {
            sysRemittanceChannelSearchDto.setExcludeCIds(Arrays.asList(sysRemittanceChannelTable.getExcludeCIds().split(",")));
        }

        if (!Strings.isNullOrEmpty(sysRemittanceChannelTable.getCountrys())) {
            sysRemittanceChannelSearchDto.setCountrys(Arrays.asList(sysRemittanceChannelTable.getCountrys().split(",")));
        }

        if (!Strings.isNullOrEmpty(sysRemittanceChannelTable.getStates())) {
            sysRemittanceChannelSearchDto.setStates(Arrays.asList(sysRemittanceChannelTable.getStates().split(",")));
        }

        if ("UNION_PAY_TELEGRAPHIC".equals(sysRemittanceChannelTable.getCode()) || "UNION_PAY_TELEGRAPHIC_TWO".equals(sysRemittanceChannelTable.getCode()) || "UNION_PAY_TELEGRAPHIC_SPECIAL".equals(sysRemittanceChannelTable.getCode()) || "DIGITAL_PAY_TYPE_KEY".equals(sysRemittanceChannelTable.getCode())) {
            sysRemittanceChannelSearchDto.setProperty(AESUtil.decrypt(sysRemittanceChannelSearchDto.getProperty(), this.getPropertyKey()));
        } else {
            sysRemittanceChannelSearchDto.setProperty(null);
        }

        return sysRemittanceChannelSearchDto;
    }


    /**
     * Returns null for a null or empty input; otherwise it holds one dto per row, in the same
     * order.
     */
    private List<SysRemittanceChannelGetCodeDto> transformGetCode(List<SysRemittanceChannelTable> sysRemittanceChannelTables) {

        if (sysRemittanceChannelTables != null && sysRemittanceChannelTables.size() > 0) {
            List<SysRemittanceChannelGetCodeDto> sysRemittanceChannelGetCodeDtos = new ArrayList<>(sysRemittanceChannelTables.size());
            sysRemittanceChannelTables.forEach(value -> sysRemittanceChannelGetCodeDtos.add(transformGetCode(value)));

            return sysRemittanceChannelGetCodeDtos;
        }
        return null;
    }

    private SysRemittanceChannelGetCodeDto transformGetCode(SysRemittanceChannelTable sysRemittanceChannelTable) {

        SysRemittanceChannelGetCodeDto sysRemittanceChannelGetCodeDto = new SysRemittanceChannelGetCodeDto();
        BeanUtils.copyProperties(sysRemittanceChannelTable, sysRemittanceChannelGetCodeDto);
        return sysRemittanceChannelGetCodeDto;
    }

    /**
     * Throws remittance_channel_code_exist when any channel, valid or not, already uses the code.
     */
    private void existCode(String code) throws ServiceException {
        boolean exist = sysRemittanceChannelRepository.existsByCode(code);
        if (exist) {
            throw ServiceException.exception("remittance_channel_code_exist");
        }
    }

    /**
     * Fills the per-thread limits. When autolimit is on, maxAmount is the window amount, chosen by
     * the current time of day against the config's start and end. Otherwise maxAmount is
     * FINANCE_DEPOSIT_MAX. globalMaxAmount is always FINANCE_DEPOSIT_MAX and minAmount is
     * FINANCE_DEPOSIT_MIN.
     */
    private void getValidatedAmount() throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("AUTOLIMIT_DEPOSIT_CONFIG");

        SysConfigAutolimitEntity sysConfigAutolimitEntity = JSON.parseObject(sysConfigTable.getValue(), SysConfigAutolimitEntity.class);

        if (sysConfigAutolimitEntity == null) {
            throw ServiceException.exception("system_error");
        }

        // Clearing first stops values from an earlier call on this thread from leaking into this
        // one when the config has changed.
        autolimitVaild.set(null);
        maxAmount.set(null);
        minAmount.set(null);
        globalMaxAmount.set(null);
        excludeCodes.set(null);
        if (sysConfigAutolimitEntity.getAutolimitVaild() != null && sysConfigAutolimitEntity.getAutolimitVaild().equals(1)) {

            if (!Strings.isNullOrEmpty(sysConfigAutolimitEntity.getExcludeCodes())) {
                excludeCodes.set(Arrays.asList(sysConfigAutolimitEntity.getExcludeCodes().split(",")));
            }
            autolimitVaild.set(sysConfigAutolimitEntity.getAutolimitVaild());
            Date newDate = new Date();
            // Rebuilding the time from hour, minute and second alone makes it comparable with the
            // config's start and end times. Both comparisons are strict: with a 09:00 to 18:00
            // window, 12:30 takes the within-interval amount, while exactly 09:00 or 18:00 takes
            // the out-of-range amount. A window whose start is later than its end never matches.
            Time newTime = Time.valueOf(newDate.getHours() + ":" + newDate.getMinutes() + ":" + newDate.getSeconds());
            // 如果当前时间在间隔内，取当前时间范围内额度，否则取当前时间外额度
            if (newTime.getTime() > sysConfigAutolimitEntity.getStartTime().getTime() && newTime.getTime() < sysConfigAutolimitEntity.getEndTime().getTime()) {
                maxAmount.set(sysConfigAutolimitEntity.getWithinIntervalAmount());
            } else {
                maxAmount.set(sysConfigAutolimitEntity.getOutRangeAmount());
            }
        }

        List<String> codes = new ArrayList<>(2);
        codes.add("FINANCE_DEPOSIT_MAX");
        codes.add("FINANCE_DEPOSIT_MIN");
        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);

        if (configTables == null) {
            throw new ServiceException("system_error");
        }

        // A config row missing from the result leaves its value null. A value that is not a number
        // fails with system_error.
        for (SysConfigTable configTable : configTables) {
            if ("FINANCE_DEPOSIT_MAX".equals(configTable.getCode())) {
                try {
                    // The deposit max fills maxAmount only when autolimit did not already set it.
                    if (maxAmount.get() == null) {
                        maxAmount.set(new BigDecimal(configTable.getValue()));
                    }
                    globalMaxAmount.set(new BigDecimal(configTable.getValue()));
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }

            if ("FINANCE_DEPOSIT_MIN".equals(configTable.getCode())) {
                try {
                    minAmount.set(new BigDecimal(configTable.getValue()));
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
        }
    }

    /**
     * Treats the property as a JSON array and gives each element a fresh random bankMsg. If array
     * parsing fails, it tries a single object instead. If that also yields null, the input string
     * is returned unchanged.
     */
    private String getPropertyString(String propertyString) {

        try {
            List<TelegraphicPayPropertyEntity> propertys = JSON.parseArray(propertyString, TelegraphicPayPropertyEntity.class);

            for (TelegraphicPayPropertyEntity property : propertys) {
                String bankMsg = GetRandom.getRandom(6);
                property.setBankMsg(bankMsg);
            }
            propertyString = JSON.toJSONString(propertys);

        } catch (Exception e) {
            TelegraphicPayPropertyEntity property = JSON.parseObject(propertyString, TelegraphicPayPropertyEntity.class);
            if (property != null) {
                String bankMsg = GetRandom.getRandom(6);
                property.setBankMsg(bankMsg);
                propertyString = JSON.toJSONString(property);
            }
        }

        return propertyString;
    }

    /**
     * Reads the AES key from the FINANCE_PROPERTY_KEY config row; a missing row throws
     * system_error.
     */
    private String getPropertyKey() throws ServiceException {
        SysConfigTable table = sysConfigService.getByCode("FINANCE_PROPERTY_KEY");

        if (table == null) {
            throw ServiceException.exception("system_error");
        }

        return table.getValue();
    }
}
