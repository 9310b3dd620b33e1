/*
 * Maintains each payment channel's bank list: it reads valid banks and fills in exchange rates,
 * looks banks up by code, replaces a channel's whole list in one call, and deletes banks by
 * channel. Rates depend on a JSON config entry that names which channels get rates and from which
 * currency, and the rate service then supplies the rate into each bank's currency. Reads map table
 * rows to DTOs by copying same-named properties.
 */
package com.crm.pay.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.pay.dao.repository.SysChannelBankRepository;
import com.crm.pay.dto.ChannelBankRateDto;
import com.crm.pay.entity.ChannelBankRateEntity;
import com.crm.pay.service.FinanceRateService;
import com.crm.pay.service.SysChannelBankService;
import com.crm.pay.service.SysConfigService;
import com.crm.pay.service.SysRemittanceChannelService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankByChannelCodeDto;
import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankDto;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankByChannelCodeListEntity;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankByCodeEntity;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankSaveEntity;
import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysChannelBankServiceImpl implements SysChannelBankService {
    @Autowired
    private SysChannelBankRepository sysChannelBankRepository;
    @Autowired
    private FinanceRateService financeRateService;
    @Autowired
    private SysRemittanceChannelService sysRemittanceChannelService;
    @Value(value = "${bank.rate.remittanceChannel:CWG_PAY_KEY}")
    private List<String> remittanceChannel;
    @Autowired
    private SysConfigService sysConfigService;

    /**
     * Returns only banks with valid flag 1, in sub-index order. The channel's rate settings are
     * looked up once for the whole list, not once per bank.
     */
    @Override
    public BaseResultDto<List<SysChannelBankByChannelCodeDto>> getAllByChannelCode(SysChannelBankByChannelCodeListEntity entity) throws Exception {
        List<SysChannelBankTable> sysChannelBankTables = sysChannelBankRepository.getAllByChannelCodeAndValidOrderBySubIndex(entity.getChannelCode(), 1);
        if (sysChannelBankTables != null && sysChannelBankTables.size() > 0) {
            List<SysChannelBankByChannelCodeDto> sysChannelBankByChannelCodeDtos = new ArrayList<>(sysChannelBankTables.size());
            ChannelBankRateDto channelBankRateDto = getChannelBankRateDto(entity.getChannelCode());
            for (SysChannelBankTable sysChannelBankTable : sysChannelBankTables) {
                SysChannelBankByChannelCodeDto sysChannelBankByChannelCodeDto = sysChannelBankTable.transferToDto(SysChannelBankByChannelCodeDto.class);
                // A rate stored on the bank row takes precedence. Otherwise, when the channel has
                // rate settings, the rate runs from the settings' currency to the bank's own
                // currency using the settings' type.
                if (sysChannelBankByChannelCodeDto.getRate() == null
                        && channelBankRateDto != null) {
                    BigDecimal rate = financeRateService.getRate(channelBankRateDto.getCurrency(), sysChannelBankTable.getCurrency(), channelBankRateDto.getType());
                    sysChannelBankByChannelCodeDto.setRate(rate);
                }
                sysChannelBankByChannelCodeDtos.add(sysChannelBankByChannelCodeDto);
            }
            return BaseResultDto.success(sysChannelBankByChannelCodeDtos);
        }
        // No valid banks gives a success result with no data rather than an error.
        return BaseResultDto.success();
    }

    /**
     * A missing or invalid bank produces an error result with the message fail rather than an
     * exception.
     */
    @Override
    public BaseResultDto<SysChannelBankByChannelCodeDto> getByCode(SysChannelBankByCodeEntity entity) throws Exception {
        SysChannelBankTable sysChannelBankTable = getByCode(entity.getCode(), entity.getChannelCode());
        if (sysChannelBankTable == null) {
            return BaseResultDto.error("fail");
        }
        SysChannelBankByChannelCodeDto sysChannelBankByChannelCodeDto = sysChannelBankTable.transferToDto(SysChannelBankByChannelCodeDto.class);
        return BaseResultDto.success(sysChannelBankByChannelCodeDto);
    }

    /**
     * Matches on code, channel code and valid flag 1, so an invalid bank is treated as absent.
     */
    @Override
    public SysChannelBankTable getByCode(String code, String channelCode) {
        SysChannelBankTable sysChannelBankTable = sysChannelBankRepository.getFirstByCodeAndChannelCodeAndValid(code, channelCode, 1);
        if (sysChannelBankTable == null) {
            return null;
        }
        return sysChannelBankTable;
    }

    /**
     * Makes the channel's stored banks equal the given list. A stored row whose id appears in the
     * list is updated from that entry, stored rows with no matching entry are deleted, and
     * leftover entries are inserted as new rows. For example, stored ids 1, 2 and 3 with entries
     * for id 2, id 9 and no id updates row 2, deletes rows 1 and 3, and inserts two rows. A null
     * or empty list deletes every bank of the channel.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(String channelCode, List<SysChannelBankSaveEntity> entities) throws ServiceException {
        if (entities != null && entities.size() > 0) {
            List<SysChannelBankTable> sysBankSaveTables = new ArrayList<>(entities.size());
            List<SysChannelBankTable> sysBankDeleteTables = null;
            List<SysChannelBankTable> sysChannelBankTables = sysChannelBankRepository.findAllByChannelCode(channelCode);
            if (sysChannelBankTables != null || sysChannelBankTables.size() > 0) {
                sysBankDeleteTables = new ArrayList<>(sysChannelBankTables.size());
                for (SysChannelBankTable sysChannelBankTable : sysChannelBankTables) {
                    boolean isDelete = true;
                    for (int i = 0, size = entities.size(); i < size; i++) {
                        if (entities.get(i).getId() != null && sysChannelBankTable.getId().equals(entities.get(i).getId())) {
                            // Overwrites the row with the entry's same-named properties; the audit
                            // fields then record the modification.
                            BeanUtils.copyProperties(entities.get(i), sysChannelBankTable);
                            sysChannelBankTable.setModifyIp(entities.get(i).getIp());
                            sysChannelBankTable.setModifyTime(entities.get(i).getTime());
                            sysChannelBankTable.setModifyUser(entities.get(i).getUser());
                            sysBankSaveTables.add(sysChannelBankTable);
                            isDelete = false;
                            // Removing the matched entry leaves only unmatched entries for the
                            // insert loop and stops a second row from matching it. The break right
                            // after keeps the index loop off the shortened list. The caller's list
                            // is changed by this call.
                            entities.remove(i);
                            break;
                        }
                    }
                    if (isDelete) {
                        sysBankDeleteTables.add(sysChannelBankTable);
                    }
                }
            }
            for (SysChannelBankSaveEntity sysChannelBankSaveEntity : entities) {
                // Clearing the id makes an entry whose id matched no row of this channel insert as
                // a new row rather than target an existing id.
                sysChannelBankSaveEntity.setId(null);
                SysChannelBankTable sysChannelBankTable = new SysChannelBankTable();
                BeanUtils.copyProperties(sysChannelBankSaveEntity, sysChannelBankTable);
                sysChannelBankTable.setAddIp(sysChannelBankSaveEntity.getIp());
                sysChannelBankTable.setAddTime(sysChannelBankSaveEntity.getTime());
                sysChannelBankTable.setAddUser(sysChannelBankSaveEntity.getUser());
                sysBankSaveTables.add(sysChannelBankTable);
            }

            // Saves run before deletes inside the one transaction, so a failure in either leaves
            // the channel's list unchanged.
            if (sysBankSaveTables != null && sysBankSaveTables.size() > 0) {
                sysChannelBankRepository.save(sysBankSaveTables);
            }
            if (sysBankDeleteTables != null && sysBankDeleteTables.size() > 0) {
                sysChannelBankRepository.delete(sysBankDeleteTables);
            }
        } else {
            List<SysChannelBankTable> sysChannelBankTables = sysChannelBankRepository.findAllByChannelCode(channelCode);
            if (sysChannelBankTables != null && sysChannelBankTables.size() > 0) {
                sysChannelBankRepository.delete(sysChannelBankTables);
            }
        }
    }

    /**
     * This query takes no valid flag, unlike the lookups above, so invalid banks are included.
     */
    @Override
    public List<SysChannelBankDto> getByChannelCode(String channelCode) throws ServiceException {
        List<SysChannelBankTable> sysChannelBankTables = sysChannelBankRepository.getAllByChannelCode(channelCode);
        return transform(sysChannelBankTables);
    }

    @Override
    public List<SysChannelBankDto> getByChannelCode(String channelCode, Integer valid) throws ServiceException {
        return transform(sysChannelBankRepository.getAllByChannelCodeAndValidOrderBySubIndex(channelCode, valid));
    }

    @Override
    public List<SysChannelBankDto> getByChannelCodes(List<String> channelCodes) throws ServiceException {
        List<SysChannelBankTable> sysChannelBankTables = sysChannelBankRepository.getAllByChannelCodeIn(channelCodes);
        return transform(sysChannelBankTables);
    }

    /**
     * Deletes every bank of the given channels; when none are found, the delete call is skipped.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByChannelCodes(List<String> channelCodes) throws ServiceException {
        List<SysChannelBankTable> sysChannelBankTables = sysChannelBankRepository.findAllByChannelCodeIn(channelCodes);
        if (sysChannelBankTables != null && sysChannelBankTables.size() > 0) {
            sysChannelBankRepository.delete(sysChannelBankTables);
        }
    }

    /**
     * Returns null, not an empty list, when there are no rows, so callers of both channel lookups
     * must handle null.
     */
    private List<SysChannelBankDto> transform(List<SysChannelBankTable> sysChannelBankTables){
        if (sysChannelBankTables != null && sysChannelBankTables.size() > 0) {
            final List<SysChannelBankDto> sysChannelBankDtos = new ArrayList<>(sysChannelBankTables.size());
            sysChannelBankTables.forEach(value -> {
                sysChannelBankDtos.add(transform(value));
            });
            return sysChannelBankDtos;
        }
        return null;
    }

    private SysChannelBankDto transform(SysChannelBankTable sysChannelBankTable){
        SysChannelBankDto sysChannelBankDto = new SysChannelBankDto();
        BeanUtils.copyProperties(sysChannelBankTable, sysChannelBankDto);
        return sysChannelBankDto;
    }

    /**
     * Reads the CHANNEL_BANK_RATE config entry as JSON and picks one channel's rate settings. A
     * channel listed in remittanceChannels uses its remittance channel's currency with type 0, and
     * one listed in remitChannels uses USD with type 1. Any other channel, a missing config or a
     * missing remittance channel gives null, which leaves bank rates unfilled.
     */
    private ChannelBankRateDto getChannelBankRateDto(String channelCode) throws Exception {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CHANNEL_BANK_RATE");
        if (sysConfigTable == null) {
            return null;
        }
        ChannelBankRateEntity channelBankRateEntity = JSON.parseObject(sysConfigTable.getValue(), ChannelBankRateEntity.class);
        if (channelBankRateEntity == null) {
            return null;
        }

        // The remittance list is checked first, so a channel named in both lists never reaches the
        // USD rule and gets null if its remittance channel is not found.
        if (channelBankRateEntity.getRemittanceChannels() != null && channelBankRateEntity.getRemittanceChannels().contains(channelCode)) {
            SysRemittanceChannelTable sysRemittanceChannelTable = sysRemittanceChannelService.getByCode(channelCode, false);
            if (sysRemittanceChannelTable != null) {
                ChannelBankRateDto channelBankRateDto = new ChannelBankRateDto();
                channelBankRateDto.setCurrency(sysRemittanceChannelTable.getCurrency());
                channelBankRateDto.setType(0);
                return channelBankRateDto;
            }
            return null;
        } else if (channelBankRateEntity.getRemitChannels() != null && channelBankRateEntity.getRemitChannels().contains(channelCode)) {
            ChannelBankRateDto channelBankRateDto = new ChannelBankRateDto();
            channelBankRateDto.setCurrency("USD");
            channelBankRateDto.setType(1);
            return channelBankRateDto;
        }
        return null;
    }
}
