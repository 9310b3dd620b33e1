/*
 * Declares bank lookups and maintenance scoped by remittance channel code, in two layers.
 * Entity-taking methods return DTOs wrapped in BaseResultDto and throw Exception. Methods taking
 * plain codes return rows or DTO lists directly and throw ServiceException or nothing.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankByChannelCodeDto;
import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankDto;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankByChannelCodeListEntity;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankByCodeEntity;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankSaveEntity;
import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface SysChannelBankService {
    /**
     * Request-entity form that wraps the list in BaseResultDto. getByChannelCode returns the bare
     * DTO list for a plain code.
     */
    BaseResultDto<List<SysChannelBankByChannelCodeDto>> getAllByChannelCode(SysChannelBankByChannelCodeListEntity listEntity) throws Exception;

    BaseResultDto<SysChannelBankByChannelCodeDto> getByCode(SysChannelBankByCodeEntity codeEntity) throws Exception;

    /**
     * Overload taking the channel code and bank code directly. It returns the raw
     * SysChannelBankTable row and, unlike the entity overload, declares no checked exception.
     */
    SysChannelBankTable getByCode(String remittanceChannelCode, String code);

    /**
     * Takes the target channel code separately from the bank list, so every entry in one call
     * belongs to that single channel.
     */
    void save(String remittanceChannelCode, List<SysChannelBankSaveEntity> bankSaveEntityList) throws ServiceException;

    List<SysChannelBankDto> getByChannelCode(String remittanceChannelCode) throws ServiceException;

    List<SysChannelBankDto> getByChannelCode(String remittanceChannelCode, Integer valid) throws ServiceException;

    /**
     * List forms of the single-code lookup, so several channels can be read or removed in one
     * call.
     */
    List<SysChannelBankDto> getByChannelCodes(List<String> remittanceChannelCodeList) throws ServiceException;

    void deleteByChannelCodes(List<String> remittanceChannelCodeList) throws ServiceException;
}
