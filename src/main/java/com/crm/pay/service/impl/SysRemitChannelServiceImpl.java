/*
 * Manages remittance channel records. It lists the channels visible to a customer ID and country,
 * fetches one channel by code, and adds, updates, deletes or batch-replaces rows. Each write first
 * checks an email verification code, which sendEmailCode sends. Reads fill in missing
 * per-transaction max and min amounts from the FINANCE_WITHDRAW_MAX and FINANCE_WITHDRAW_MIN
 * config rows; getValidatedAmount loads these into two thread-local fields that the same call
 * reads right after. Channels whose bankValid is 1 own a bank list kept by the channel bank
 * service under the channel code, so writes that change a code or remove a channel also rewrite or
 * clear that list.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.SysRemitChannelRepository;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.SysChannelBankService;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.SysRemitChannelService;
import com.crm.pay.service.impl.base.BaseUploadServiceImpl;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.system.remit.SysRemitChannelDto;
import com.crm.rely.backend.core.dto.system.remit.SysRemitChannelGetCodeDto;
import com.crm.rely.backend.core.dto.system.remit.SysRemitChannelSearchDto;
import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.system.config.SendUpdateEmailCodeEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelAddEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelBaseUpdateEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelBatchUpdateEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelByCodeEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelDeleteEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelListEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelSearchEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelUpdateEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.FormatPage;
import com.crm.rely.backend.util.GetRandom;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class SysRemitChannelServiceImpl extends BaseUploadServiceImpl implements SysRemitChannelService {

    private static final Logger log = Logger.getLogger(SysRemitChannelServiceImpl.class);

    @Autowired
    private SysRemitChannelRepository sysRemitChannelRepository;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private SysChannelBankService sysChannelBankService;

    @Autowired
    private RedisService redisService;

    @Autowired
    private EmailService emailService;
    @Autowired
    private FinanceRateService financeRateService;
    /**
     * Per-thread holders that getValidatedAmount fills and the calling method reads straight
     * afterwards. A Spring service bean is a singleton by default, so thread-locals keep
     * concurrent requests from reading each other's limits.
     */
    private ThreadLocal<BigDecimal> maxAmount = new ThreadLocal<>();
    private ThreadLocal<BigDecimal> minAmount = new ThreadLocal<>();

    @Override
    public BaseResultDto<List<SysRemitChannelDto>> getAllList(SysRemitChannelListEntity entity) throws Exception {
        // Only rows with valid = 1 are read, ordered by subIndex, and the filters below keep that
        // order.
        List<SysRemitChannelTable> remitChannelTables = sysRemitChannelRepository.getAllByValidOrderBySubIndex(1);

        // A null or empty result returns success with no data, and in that case the config amounts
        // are never loaded.
        if (remitChannelTables != null && remitChannelTables.size() > 0) {
            //查询系统配置单次最大最小值
            getValidatedAmount();
            // cId and country are matched as exact text against each comma-split item, with no
            // trimming, so "7" does not match "17" or " 7".
            String cId = String.valueOf(entity.getCId());
            String country = entity.getCountry();

            List<SysRemitChannelDto> sysRemitChannelDtos = new ArrayList<>(remitChannelTables.size());

            for (SysRemitChannelTable sysRemitChannelTable : remitChannelTables) {
                // Exclusion is checked first. With excludeCIds "3,7" and cId "7", the channel is
                // dropped even if cIds would allow it.
                if (!Strings.isNullOrEmpty(cId) && !Strings.isNullOrEmpty(sysRemitChannelTable.getExcludeCIds())
                        && Arrays.asList(sysRemitChannelTable.getExcludeCIds().split(",")).contains(cId)) {
                    continue;
                }

                // A non-empty cIds acts as an allow list. With cIds "3,5" and cId "7" the channel
                // is skipped, while an empty cIds or an empty cId lets it through.
                if (!Strings.isNullOrEmpty(cId) && !Strings.isNullOrEmpty(sysRemitChannelTable.getCIds())
                        && !Arrays.asList(sysRemitChannelTable.getCIds().split(",")).contains(cId)) {
                    continue;
                }

                // The same allow-list rule applies to country, so a channel with no countries is
                // shown for every country.
                if (!Strings.isNullOrEmpty(country) && !Strings.isNullOrEmpty(sysRemitChannelTable.getCountrys())
                        && !Arrays.asList(sysRemitChannelTable.getCountrys().split(",")).contains(country)) {
                    continue;
                }

                //如果代付最大金额为空,赋值代付最大金额
                if (sysRemitChannelTable.getMaxAmount() == null) {
                    // The default is set on the loaded row before conversion so that the DTO built
                    // below carries it.
                    sysRemitChannelTable.setMaxAmount(maxAmount.get());
                }

                //如果代付最小金额为空,赋值代付最小金额
                if (sysRemitChannelTable.getMinAmount() == null) {
                    sysRemitChannelTable.setMinAmount(minAmount.get());
                }

                // Conversion happens after the amount defaults so that the DTO never lacks limits
                // when the config rows exist.
                SysRemitChannelDto sysRemitChannelDto = (SysRemitChannelDto) sysRemitChannelTable.transferToDto(SysRemitChannelDto.class);
                // For non-bank-list channels with both currencies set, this looks up the rate from
                // currency to transformCurrency. A failed lookup is only logged and the channel is
                // still returned.
                if (sysRemitChannelTable.getBankValid() != null && !sysRemitChannelTable.getBankValid().equals(1) && sysRemitChannelTable.getCurrency() != null
                        && sysRemitChannelTable.getTransformCurrency() != null) {
                    try {
                        BigDecimal rate = financeRateService.getRate(sysRemitChannelTable.getCurrency(),
                                sysRemitChannelTable.getTransformCurrency(),
                                1);
                        sysRemitChannelDto.setRate(rate);
                    } catch (Exception e) {
                        log.error(e.getMessage());
                    }
                }

                /**
                 * 是否查询汇率(BANK_TELEGRAPHIC为银行电汇)
                 */

                BigDecimal rate = null;
                // The finally block sets the DTO rate in every case, so whatever this block finds,
                // or null, replaces the rate set above. Codes BANK and BANK_TELEGRAPHIC also get a
                // rate here whatever their bankValid is.
                try {
                    if ("BANK".equals(sysRemitChannelTable.getCode())
                            || "BANK_TELEGRAPHIC".equals(sysRemitChannelTable.getCode())
                            || (sysRemitChannelTable.getBankValid() != null && !sysRemitChannelTable.getBankValid().equals(1) && sysRemitChannelTable.getCurrency() != null
                            && sysRemitChannelTable.getTransformCurrency() != null)) {
                        try {
                            rate = financeRateService.getRate(sysRemitChannelTable.getCurrency(),
                                    sysRemitChannelTable.getTransformCurrency(),
                                    1);
                        } catch (Exception e) {
                            log.error(e.getMessage());
                        }
                    }
                } finally {
                    sysRemitChannelDto.setRate(rate);
                }


                sysRemitChannelDtos.add(sysRemitChannelDto);
            }

            return BaseResultDto.success(sysRemitChannelDtos);
        } else {
            return BaseResultDto.success();
        }
    }

    @Override
    public BaseResultDto<SysRemitChannelDto> get(SysRemitChannelByCodeEntity entity) throws Exception {
        // A missing or invalid channel yields an error result rather than an exception.
        SysRemitChannelDto sysRemittanceChannelDto = getByCode(entity.getCode());
        if (sysRemittanceChannelDto == null) {
            return BaseResultDto.error();
        } else {
            return BaseResultDto.success(sysRemittanceChannelDto);
        }
    }

    @Override
    public List<SysRemitChannelGetCodeDto> getCodeList() throws ServiceException {
        // Reads every row, valid or not. The method returns null rather than an empty list when
        // there are none.
        List<SysRemitChannelTable> tables = sysRemitChannelRepository.getAllByIdNotNull();
        List<SysRemitChannelGetCodeDto> transforms = transformGetCode(tables);
        if (transforms != null && transforms.size() > 0) {
            return transforms;
        } else {
            return null;
        }
    }

    @Override
    public SysRemitChannelDto getByCode(String code) throws Exception {
        // Goes through getSysRemitChannelByCode so the amount defaults are filled before
        // conversion.
        SysRemitChannelTable sysRemitChannelTable = getSysRemitChannelByCode(code);
        if (sysRemitChannelTable == null) {
            return null;
        }


        SysRemitChannelDto sysRemitChannelDto = (SysRemitChannelDto) sysRemitChannelTable.transferToDto(SysRemitChannelDto.class);
        // Unlike getAllList, a rate lookup failure here propagates to the caller instead of being
        // logged.
        if (sysRemitChannelDto.getBankValid() != null && !sysRemitChannelDto.getBankValid().equals(1)
                && sysRemitChannelDto.getCurrency() != null && sysRemitChannelDto.getTransformCurrency() != null) {

            BigDecimal rate = financeRateService.getRate(sysRemitChannelDto.getCurrency(), sysRemitChannelDto.getTransformCurrency(), 1);
            sysRemitChannelDto.setRate(rate);
        }


        return sysRemitChannelDto;
    }

    @Override
    public SysRemitChannelTable getSysRemitChannelByCode(String code) throws ServiceException {
        // Only a row with valid = 1 is found, and the first match is taken if several share the
        // code.
        SysRemitChannelTable sysRemitChannelTable = sysRemitChannelRepository.getFirstByCodeAndValid(code, 1);
        if (sysRemitChannelTable == null) {
            return null;
        }

        //查询系统配置单次最大最小值
        getValidatedAmount();

        //如果代付最大金额为空,赋值代付最大金额
        if (sysRemitChannelTable.getMaxAmount() == null) {
            // The config call above throws system_error when fewer than two config rows come back
            // or a value is not numeric, so a found channel is never returned with its limits
            // unresolved for that reason.
            sysRemitChannelTable.setMaxAmount(maxAmount.get());
        }

        //如果代付最小金额为空,赋值代付最小金额
        if (sysRemitChannelTable.getMinAmount() == null) {
            sysRemitChannelTable.setMinAmount(minAmount.get());
        }
        return sysRemitChannelTable;
    }

    /**
     * One transaction rolled back on any exception, so a failure in the bank save also undoes the
     * channel insert.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void add(SysRemitChannelAddEntity entity) throws ServiceException {
        //校验Email验证码
        emailService.validateCode(entity.getEmail(), entity.getEmailCode());

        //判断配置code是否存在
        existCode(entity.getCode());

        SysRemitChannelTable sysRemitChannelTable = new SysRemitChannelTable();
        // Copies the same-named properties with compatible types. The three list fields are then
        // set explicitly as joined strings.
        BeanUtils.copyProperties(entity, sysRemitChannelTable);

        //集合字段转为逗号分隔字符串,为空时置null
        if (entity.getCIds() != null && entity.getCIds().size() > 0) {
            // Example: ["3","5"] is stored as "3,5". An empty or null list stores null, which
            // readers treat as no restriction.
            sysRemitChannelTable.setCIds(String.join(",", entity.getCIds()));
        } else {
            sysRemitChannelTable.setCIds(null);
        }

        if (entity.getCountrys() != null && entity.getCountrys().size() > 0) {
            sysRemitChannelTable.setCountrys(String.join(",", entity.getCountrys()));
        } else {
            sysRemitChannelTable.setCountrys(null);
        }

        if (entity.getExcludeCIds() != null && entity.getExcludeCIds().size() > 0) {
            sysRemitChannelTable.setExcludeCIds(String.join(",", entity.getExcludeCIds()));
        } else {
            sysRemitChannelTable.setExcludeCIds(null);
        }


        sysRemitChannelRepository.save(sysRemitChannelTable);

        /**
         * 判断是否为银行列表,如果是银行列表,批量添加银行通道
         */

        if (entity.getBankValid() != null && entity.getBankValid().equals(1)) {
            // The bank list is keyed by the channel code, not the row ID.
            sysChannelBankService.save(entity.getCode(), entity.getBanks());
        }

    }


    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(SysRemitChannelDeleteEntity entity) throws ServiceException {
        //校验Email验证码
        emailService.validateCode(entity.getEmail(), entity.getEmailCode());

        // A missing row throws info_not_found before anything is deleted or any bank list is
        // touched.
        SysRemitChannelTable sysRemitChannelTable = sysRemitChannelRepository.findFirstById(entity.getId());

        if (sysRemitChannelTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        sysRemitChannelRepository.delete(sysRemitChannelTable);

        /**
         * 判断是否为银行列表,如果是银行列表,批量删除银行
         */
        if (sysRemitChannelTable.getBankValid() != null && sysRemitChannelTable.getBankValid().equals(1)) {
            // Uses the deleted row's stored code with a null bank list, matching the batch bank
            // removal described above.
            sysChannelBankService.save(sysRemitChannelTable.getCode(), null);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void update(SysRemitChannelUpdateEntity entity) throws ServiceException {
        //校验Email验证码
        emailService.validateCode(entity.getEmail(), entity.getEmailCode());

        //判断代付修改信息是否存在
        SysRemitChannelTable sysRemitChannelTable = sysRemitChannelRepository.findFirstById(entity.getId());
        if (sysRemitChannelTable == null) {
            //判断代付修改信息是否被删除
            throw ServiceException.exception("info_not_found");
        }

        // The duplicate check runs only when the code changes, because a row keeping its own code
        // would otherwise find itself and fail.
        if (sysRemitChannelTable.getCode() != null && !sysRemitChannelTable.getCode().equals(entity.getCode())) {
            //判断是否修改Code,如果修改,判断是否存在
            existCode(entity.getCode());
        }

        //修改前与修改后不都为0时,保存银行列表
        if (sysRemitChannelTable.getBankValid() == null
                || !sysRemitChannelTable.getBankValid().equals(0)
                || entity.getBankValid() == null
                || !entity.getBankValid().equals(0)) {
            // When the code changes, the old code's bank list is emptied before the submitted list
            // is written under the new code.
            if (sysRemitChannelTable.getCode() != null && !sysRemitChannelTable.getCode().equals(entity.getCode())) {
                sysChannelBankService.save(sysRemitChannelTable.getCode(), null);
            }
            sysChannelBankService.save(entity.getCode(), entity.getBanks());
        }

        // Copying happens only after the bank step, because the checks above must read the stored
        // code and bankValid before the submitted values overwrite them.
        BeanUtils.copyProperties(entity, sysRemitChannelTable);

        //集合字段转为逗号分隔字符串,为空时置null
        if (entity.getCIds() != null && entity.getCIds().size() > 0) {
            sysRemitChannelTable.setCIds(String.join(",", entity.getCIds()));
        } else {
            sysRemitChannelTable.setCIds(null);
        }

        if (entity.getCountrys() != null && entity.getCountrys().size() > 0) {
            sysRemitChannelTable.setCountrys(String.join(",", entity.getCountrys()));
        } else {
            sysRemitChannelTable.setCountrys(null);
        }

        if (entity.getExcludeCIds() != null && entity.getExcludeCIds().size() > 0) {
            sysRemitChannelTable.setExcludeCIds(String.join(",", entity.getExcludeCIds()));
        } else {
            sysRemitChannelTable.setExcludeCIds(null);
        }

        sysRemitChannelRepository.save(sysRemitChannelTable);
    }

    /**
     * Replaces the whole channel set with the submitted list. Items with an ID update the stored
     * row, items without one are inserted, and stored rows left out are deleted with their banks.
     * Example: stored IDs 1, 2 and 3, with ID 1, ID 3 and one new item submitted, leave ID 2 in
     * mapId, so ID 2 is deleted.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void save(SysRemitChannelBatchUpdateEntity entity, List<SysRemitChannelBaseUpdateEntity> entitys) throws ServiceException {
        //校验Email验证码
        emailService.validateCode(entity.getEmail(), entity.getEmailCode());

        //查询所有
        List<SysRemitChannelTable> sysRemitChannelTables = sysRemitChannelRepository.findAll();

        //如果保存集合为空, 下方删除全部代付及其银行列表
        if (entitys == null) {
            // A null list is treated as empty, so every stored channel and its banks end up
            // deleted.
            entitys = new ArrayList<>();
        }

        //判断Entity的List中是否有相同code
        Map<String, String> mapCurrency = new HashMap<>(sysRemitChannelTables.size());
        //保存集合判断是修改还是添加
        Map<Long, SysRemitChannelTable> mapId = new HashMap<>(sysRemitChannelTables.size());

        // Indexes the stored rows by ID. Entries still present after the loop are the rows that
        // were not submitted.
        for (SysRemitChannelTable sysRemitChannelTable : sysRemitChannelTables) {
            mapId.put(sysRemitChannelTable.getId(), sysRemitChannelTable);
        }

        //保存集合
        List<SysRemitChannelTable> sysRemitChannelSaveTables = new ArrayList<>(entitys.size());
        for (int i = 0, size = entitys.size(); i < size; i++) {
            SysRemitChannelBaseUpdateEntity sysRemitChannelBaseUpdateEntity = entitys.get(i);

            String key = sysRemitChannelBaseUpdateEntity.getCode();

            // Two submitted items with the same code throw remit_channel_code_exist and the
            // transaction rolls back. Codes are checked only against each other, not against
            // stored rows.
            if (mapCurrency.containsKey(key)) {
                throw ServiceException.exception("remit_channel_code_exist");
            }
            mapCurrency.put(key, key);

            SysRemitChannelTable sysRemitChannelTable;
            if (sysRemitChannelBaseUpdateEntity.getId() != null) {
                // An ID that is not among the stored rows throws info_not_found.
                sysRemitChannelTable = mapId.get(sysRemitChannelBaseUpdateEntity.getId());
                if (sysRemitChannelTable == null) {
                    throw new ServiceException("info_not_found");
                }
                BeanUtils.copyProperties(sysRemitChannelBaseUpdateEntity, sysRemitChannelTable);

                // Bank lists are written only for items whose bankValid is 1.
                if (sysRemitChannelBaseUpdateEntity.getBankValid() != null && sysRemitChannelBaseUpdateEntity.getBankValid().equals(1)) {
                    sysChannelBankService.save(sysRemitChannelBaseUpdateEntity.getCode(), sysRemitChannelBaseUpdateEntity.getBanks());
                }

                // Removing the ID marks the row as kept, so the deletion step at the end skips it.
                mapId.remove(sysRemitChannelTable.getId());
            } else {
                sysRemitChannelTable = new SysRemitChannelTable();
                BeanUtils.copyProperties(sysRemitChannelBaseUpdateEntity, sysRemitChannelTable);
                // A new row takes the request's modify IP, user and time as its add values, and
                // its modify fields are cleared.
                sysRemitChannelTable.setAddIp(sysRemitChannelBaseUpdateEntity.getModifyIp());
                sysRemitChannelTable.setAddUser(sysRemitChannelBaseUpdateEntity.getModifyUser());
                sysRemitChannelTable.setAddTime(sysRemitChannelBaseUpdateEntity.getModifyTime());

                sysRemitChannelTable.setModifyTime(null);
                sysRemitChannelTable.setModifyIp(null);
                sysRemitChannelTable.setModifyUser(null);

                if (sysRemitChannelBaseUpdateEntity.getBankValid() != null && sysRemitChannelBaseUpdateEntity.getBankValid().equals(1)) {
                    sysChannelBankService.save(sysRemitChannelBaseUpdateEntity.getCode(), sysRemitChannelBaseUpdateEntity.getBanks());
                }
            }

            //集合字段转为逗号分隔字符串,为空时置null
            if (sysRemitChannelBaseUpdateEntity.getCIds() != null && sysRemitChannelBaseUpdateEntity.getCIds().size() > 0) {
                sysRemitChannelTable.setCIds(String.join(",", sysRemitChannelBaseUpdateEntity.getCIds()));
            } else {
                sysRemitChannelTable.setCIds(null);
            }

            if (sysRemitChannelBaseUpdateEntity.getCountrys() != null && sysRemitChannelBaseUpdateEntity.getCountrys().size() > 0) {
                sysRemitChannelTable.setCountrys(String.join(",", sysRemitChannelBaseUpdateEntity.getCountrys()));
            } else {
                sysRemitChannelTable.setCountrys(null);
            }

            if (sysRemitChannelBaseUpdateEntity.getExcludeCIds() != null && sysRemitChannelBaseUpdateEntity.getExcludeCIds().size() > 0) {
                sysRemitChannelTable.setExcludeCIds(String.join(",", sysRemitChannelBaseUpdateEntity.getExcludeCIds()));
            } else {
                sysRemitChannelTable.setExcludeCIds(null);
            }

            sysRemitChannelSaveTables.add(sysRemitChannelTable);
        }

        // All updates and inserts go to the repository in a single save call.
        if (sysRemitChannelSaveTables != null && !sysRemitChannelSaveTables.isEmpty()) {
            sysRemitChannelRepository.save(sysRemitChannelSaveTables);
        }

        if (!mapId.isEmpty()) {
            //删除未提交的代付及其银行列表
            Collection<SysRemitChannelTable> remitChannelTables = mapId.values();
            List<String> codes = new ArrayList<>(remitChannelTables.size());
            for (SysRemitChannelTable sysRemitChannelTable : remitChannelTables) {
                codes.add(sysRemitChannelTable.getCode());
            }

            sysRemitChannelRepository.delete(remitChannelTables);
            sysChannelBankService.deleteByChannelCodes(codes);
        }
    }

    @Override
    public ResultWithPagerDto<SysRemitChannelSearchDto> searchPageList(SysRemitChannelSearchEntity entity) throws ServiceException {
        // LinkedHashMap keeps subIndex ahead of addTime in iteration order when the pageable is
        // built.
        Map<String, String> map = new LinkedHashMap<>(1);
        map.put("subIndex", "asc");
        map.put("addTime", "desc");
        Pageable pageable = FormatPage.formatPageable(entity.getPage(), map);

        // Filters come from getSpecification, where each set search field adds one equality test.
        Specification specification = getSpecification(entity);

        Page<SysRemitChannelTable> sysRemitChannelTables = sysRemitChannelRepository.findAll(specification, pageable);
        long count = sysRemitChannelTables.getTotalElements();
        PageDto pageDto = PageDto.format(entity.getPage(), count);
        // With no matches, only the pager is returned and no list is built.
        if (count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<SysRemitChannelSearchDto> transform = transform(sysRemitChannelTables.getContent());

        return ResultWithPagerDto.success(pageDto, transform);
    }

    @Override
    public List<SysRemitChannelSearchDto> searchList() throws ServiceException {
        // Reads every channel, valid or not, and returns null when there are none.
        List<SysRemitChannelTable> sysRemitChannelTables = sysRemitChannelRepository.findAll();
        List<SysRemitChannelSearchDto> transforms = transform(sysRemitChannelTables);
        if (transforms != null && transforms.size() > 0) {
            //筛选出是银行列表的代付code
            List<String> codes = new ArrayList<>();
            // Collects only the bank-list channels so that their banks can be fetched in one
            // query.
            for (SysRemitChannelSearchDto sysRemitChannelSearchDto : transforms) {
                if (sysRemitChannelSearchDto.getBankValid() != null
                        && sysRemitChannelSearchDto.getBankValid().equals(1)) {
                    codes.add(sysRemitChannelSearchDto.getCode());
                }
            }

            //通过筛选查询出是银行列表的所有银行
            if (codes != null && codes.size() > 0) {
                //根据银行code查询银行
                List<SysChannelBankDto> sysChannelBankDtos = sysChannelBankService.getByChannelCodes(codes);

                //银行赋值
                if (sysChannelBankDtos != null && sysChannelBankDtos.size() > 0) {
                    // Bank rows from that one query are handed out to channels by matching channel
                    // code.
                    for (SysRemitChannelSearchDto sysRemitChannelSearchDto : transforms) {
                        if (sysRemitChannelSearchDto.getBankValid() != null
                                && sysRemitChannelSearchDto.getBankValid().equals(1)) {
                            List<SysChannelBankDto> channelBanks = new ArrayList<>();
                            for (int i = 0, size = sysChannelBankDtos.size(); i < size; i++) {
                                //循环银行,根据code判断银行是否匹配
                                SysChannelBankDto sysChannelBankDto = sysChannelBankDtos.get(i);
                                if (sysChannelBankDto.getChannelCode().equals(sysRemitChannelSearchDto.getCode())) {
                                    channelBanks.add(sysChannelBankDto);
                                    //匹配的银行删除
                                    sysChannelBankDtos.remove(sysChannelBankDto);
                                    // Removing a matched bank shrinks the list, so size and i step
                                    // back by one to revisit the index that now holds the next
                                    // bank. Example for channel A with banks [A1, B1, A2]: A1 at
                                    // i=0 is taken, the list becomes [B1, A2], i returns to 0, B1
                                    // is kept, and A2 is taken at i=1.
                                    size -= 1;
                                    i -= 1;
                                }
                            }
                            // When the query returned any banks, a bank-list channel with no match
                            // gets an empty list. Channels whose bankValid is not 1 keep banks
                            // unset.
                            sysRemitChannelSearchDto.setBanks(channelBanks);
                        }
                    }
                }
            }

            return transforms;
        } else {
            return null;
        }
    }

    @Override
    public SysRemitChannelSearchDto searchSingle(SingleLongEntity entity) throws ServiceException {
        // A missing ID throws info_not_found rather than returning null.
        SysRemitChannelTable sysRemitChannelTable = sysRemitChannelRepository.getFirstById(entity.getId());
        if (sysRemitChannelTable == null) {
            throw ServiceException.exception("info_not_found");
        } else {
            SysRemitChannelSearchDto transform = transform(sysRemitChannelTable);
            // Banks are attached only for bank-list channels, looked up by the row's code.
            if (sysRemitChannelTable.getBankValid() != null && sysRemitChannelTable.getBankValid().equals(1)) {
                List<SysChannelBankDto> sysChannelBankDtos =
                        sysChannelBankService.getByChannelCode(sysRemitChannelTable.getCode());
                transform.setBanks(sysChannelBankDtos);
            }
            return transform;
        }
    }

    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        // The base class's saveFile stores the file under the /remit/channel subpath, and its
        // returned path is passed back unchanged.
        String middlePath = "/remit/channel";

        String path = saveFile(middlePath, file);

        return path;
    }


    @Override
    public void sendEmailCode(SendUpdateEmailCodeEntity entity) throws ServiceException {
        SysEmailSendEntity sysEmailSendEntity = createSendEmailCodeEntity(entity);

        // The code is read back from the template map under V_CODE_V, the same key
        // createSendEmailCodeEntity sets, so the code handed to sendCode is the one placed in the
        // mail.
        emailService.sendCode(sysEmailSendEntity, (String) sysEmailSendEntity.getMap().get("V_CODE_V"));

    }

    /**
     * 生成邮件实体
     */
    private SysEmailSendEntity createSendEmailCodeEntity(SendUpdateEmailCodeEntity entity) {
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        Map<String, String> map = new HashMap<>(2);

        //获取6位验证码
        String code = GetRandom.getRandom(6);
        // V_CODE_V, V_EXPIRE_TIME_V and V_DATE_TIME_V are the map keys given with the
        // CONFIG_UPDATE_EMAIL_CODE_SEND template.
        map.put("V_CODE_V", code);

        //验证码失效时间5分钟
        Date time = DateUtil.operationMinute(new Date(), 5);
        map.put("V_EXPIRE_TIME_V", DateUtil.formatTime(time));
        // The send time is a separate formatted "now", taken after the expiry value is computed.
        map.put("V_DATE_TIME_V", DateUtil.formatTime());

        // IP and time come from the request entity, and the email address from the request becomes
        // the recipient.
        sysEmailSendEntity.setAddIp(entity.getIp());
        sysEmailSendEntity.setAddTime(entity.getTime());
        sysEmailSendEntity.setUsers(entity.getEmail());
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.UPDATE_CONFIG_EMAIL_CODE);

        sysEmailSendEntity.setTemplateName("CONFIG_UPDATE_EMAIL_CODE_SEND");
        sysEmailSendEntity.setMap(map);

        return sysEmailSendEntity;
    }

    /**
     * Builds a JPA criteria filter with one equality predicate for each search field that is set.
     * CriteriaQuery.where ANDs them, and with no fields set there is no restriction, so every row
     * matches.
     */
    private Specification getSpecification(SysRemitChannelSearchEntity entity) {
        Specification<SysRemitChannelTable> specification = (Specification<SysRemitChannelTable>)
                (root, query, cb) -> {
                    //条件容器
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
                    // The array is sized to the list so toArray fills it in place.
                    return query.where(predicates.toArray(pre)).getRestriction();
                };
        return specification;
    }

    /**
     * Returns null for a null or empty input, which the callers above test for instead of an empty
     * list.
     */
    private List<SysRemitChannelSearchDto> transform(List<SysRemitChannelTable> sysRemitChannelTables) {
        if (sysRemitChannelTables != null && sysRemitChannelTables.size() > 0) {
            List<SysRemitChannelSearchDto> sysRemitChannelSearchDtos = new ArrayList<>(sysRemitChannelTables.size());

            sysRemitChannelTables.forEach(value -> {
                sysRemitChannelSearchDtos.add(transform(value));
            });

            return sysRemitChannelSearchDtos;
        }

        return null;
    }

    /**
     * copyProperties fills the same-named compatible fields. The three comma strings are split
     * back into lists, and a null or empty string leaves its list unset. Example: "CN,US" becomes
     * ["CN","US"].
     */
    private SysRemitChannelSearchDto transform(SysRemitChannelTable channelTable) {
        SysRemitChannelSearchDto sysRemitChannelSearchDto = new SysRemitChannelSearchDto();

        BeanUtils.copyProperties(channelTable, sysRemitChannelSearchDto);

        if (!Strings.isNullOrEmpty(channelTable.getCIds())) {
            sysRemitChannelSearchDto.setCIds(Arrays.asList(channelTable.getCIds().split(",")));
        }

        if (!Strings.isNullOrEmpty(channelTable.getCountrys())) {
            sysRemitChannelSearchDto.setCountrys(Arrays.asList(channelTable.getCountrys().split(",")));
        }

        if (!Strings.isNullOrEmpty(channelTable.getExcludeCIds())) {
            sysRemitChannelSearchDto.setExcludeCIds(Arrays.asList(channelTable.getExcludeCIds().split(",")));
        }

        return sysRemitChannelSearchDto;
    }

    /**
     * Throws remittance_channel_code_exist when any row, valid or not, already uses the code.
     */
    private void existCode(String code) throws ServiceException {
        boolean exist = sysRemitChannelRepository.existsByCode(code);
        if (exist) {
            throw ServiceException.exception("remittance_channel_code_exist");
        }
    }

    /**
     * 获取最大最小值
     *
     * @throws ServiceException
     */
    private void getValidatedAmount() throws ServiceException {
        // Both values are cleared first so an earlier request's limits on this pooled thread are
        // not reused. A code missing from the returned rows also leaves its amount null.
        this.maxAmount.set(null);
        this.minAmount.set(null);

        List<String> codes = new ArrayList<>(2);
        codes.add("FINANCE_WITHDRAW_MAX");
        codes.add("FINANCE_WITHDRAW_MIN");

        List<SysConfigTable> configTables = sysConfigService.getByCodes(codes);

        // A null result or fewer than two rows throws system_error before any amount is set.
        if (configTables == null || configTables.size() < 2) {
            throw new ServiceException("system_error");
        }

        for (SysConfigTable configTable : configTables) {
            if ("FINANCE_WITHDRAW_MAX".equals(configTable.getCode())) {
                try {
                    // A non-numeric config value is reported as system_error instead of a
                    // NumberFormatException.
                    this.maxAmount.set(new BigDecimal(configTable.getValue()));
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }

            if ("FINANCE_WITHDRAW_MIN".equals(configTable.getCode())) {
                try {
                    this.minAmount.set(new BigDecimal(configTable.getValue()));
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            }
        }
    }

    /**
     * Follows the same null-for-empty rule as transform, and each row becomes a code DTO through
     * copyProperties.
     */
    private List<SysRemitChannelGetCodeDto> transformGetCode(List<SysRemitChannelTable> tables) {
        if (tables != null && tables.size() > 0) {
            List<SysRemitChannelGetCodeDto> dtoArrayList = new ArrayList<>(tables.size());
            tables.forEach(value -> {
                dtoArrayList.add(transformGetCode(value));
            });
            return dtoArrayList;
        } else {
            return null;
        }
    }

    private SysRemitChannelGetCodeDto transformGetCode(SysRemitChannelTable table) {
        SysRemitChannelGetCodeDto dto = new SysRemitChannelGetCodeDto();

        BeanUtils.copyProperties(table, dto);

        return dto;
    }


}
