/*
 * Declares administration of remit channels, keyed by a String code. It covers reads at three
 * levels: wrapped DTO responses, bare DTOs and raw SysRemitChannelTable rows. Writes come singly
 * through add, update and delete, or in bulk through save. Search results are offered paged, as a
 * full list or as one entry, and files are handled by separate check and upload steps.
 * Entity-taking reads throw Exception, while most other operations throw ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.system.remit.SysRemitChannelDto;
import com.crm.rely.backend.core.dto.system.remit.SysRemitChannelGetCodeDto;
import com.crm.rely.backend.core.dto.system.remit.SysRemitChannelSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.system.config.SendUpdateEmailCodeEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelAddEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelBaseUpdateEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelBatchUpdateEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelByCodeEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelDeleteEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelListEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelSearchEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelUpdateEntity;
import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface SysRemitChannelService {

    /**
     * Wrapped reads: the list and single lookup both answer in BaseResultDto for a request entity.
     */
    BaseResultDto<List<SysRemitChannelDto>> getAllList(SysRemitChannelListEntity adminEntity) throws Exception;

    BaseResultDto<SysRemitChannelDto> get(SysRemitChannelByCodeEntity cIdEntity) throws Exception;

    /**
     * Returns only SysRemitChannelGetCodeDto entries, a lighter shape than the full channel DTO.
     */
    List<SysRemitChannelGetCodeDto> getCodeList() throws ServiceException;

    /**
     * Two reads by the same code: getByCode returns the SysRemitChannelDto and may throw
     * Exception. getSysRemitChannelByCode returns the stored table row and throws
     * ServiceException.
     */
    SysRemitChannelDto getByCode(String code) throws Exception;

    SysRemitChannelTable getSysRemitChannelByCode(String code) throws ServiceException;

    void add(SysRemitChannelAddEntity addEntity) throws ServiceException;

    void delete(SysRemitChannelDeleteEntity deleteEntity) throws ServiceException;

    void update(SysRemitChannelUpdateEntity updateEntity) throws ServiceException;

    /**
     * Bulk write that takes one batch entity plus a list of per-channel base update entities in
     * the same call.
     */
    void save(SysRemitChannelBatchUpdateEntity updateEntity, List<SysRemitChannelBaseUpdateEntity> sysRemitChannelUpdateEntityList) throws ServiceException;

    /**
     * Paged form returns ResultWithPagerDto. searchList takes no filter and returns every result,
     * and searchSingle picks one by a SingleLongEntity.
     */
    ResultWithPagerDto<SysRemitChannelSearchDto> searchPageList(SysRemitChannelSearchEntity searchEntity) throws ServiceException;

    List<SysRemitChannelSearchDto> searchList() throws ServiceException;

    SysRemitChannelSearchDto searchSingle(SingleLongEntity codeEntity) throws ServiceException;

    /**
     * Takes a SendUpdateEmailCodeEntity and returns nothing, so a failed send shows only as
     * ServiceException.
     */
    void sendEmailCode(SendUpdateEmailCodeEntity sendUpdateEmailCodeEntity) throws ServiceException;

    /**
     * validated returns nothing, so a rejected file can be signalled only by ServiceException.
     * uploadFile returns a String and may throw any Exception.
     */
    void validated(MultipartFile multipartFile) throws ServiceException;

    String uploadFile(MultipartFile multipartFile) throws Exception;
}
