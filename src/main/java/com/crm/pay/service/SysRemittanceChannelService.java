/*
 * Declares administration of remittance channels, keyed by a String code. Reads come at three
 * levels: wrapped DTO responses, bare DTOs and raw SysRemittanceChannelTable rows, the latter two
 * each with a variant taking an extra boolean area flag. Writes come singly through add, update
 * and delete, or in bulk through save, and search results are offered paged, as a full list or as
 * one entry. File handling uses separate check and upload steps. Per-customer channel settings are
 * read and written through CId entities.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelByCIdDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelGetCodeDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.system.config.SendUpdateEmailCodeEntity;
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
import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface SysRemittanceChannelService {

    /**
     * Wrapped reads: list and single lookup return BaseResultDto for a request entity and may
     * throw Exception.
     */
    BaseResultDto<List<SysRemittanceChannelDto>> getAllList(SysRemittanceChannelListEntity adminEntity) throws Exception;

    BaseResultDto<SysRemittanceChannelDto> get(SysRemittanceChannelByCodeEntity cIdEntity) throws Exception;

    /**
     * Returns the channel DTO for a code. The two-argument overload instead returns the table row
     * and adds a boolean area flag.
     */
    SysRemittanceChannelDto getByCode(String code) throws Exception;

    SysRemittanceChannelTable getByCode(String code, boolean area) throws Exception;

    /**
     * Row lookup by code throwing ServiceException. The overload passes the extra boolean area
     * flag through the same signature shape.
     */
    SysRemittanceChannelTable getSysRemittanceChannelByCode(String code) throws ServiceException;

    SysRemittanceChannelTable getSysRemittanceChannelByCode(String code, boolean area) throws ServiceException;

    void add(SysRemittanceChannelAddEntity addEntity) throws ServiceException;

    void delete(SysRemittanceChannelDeleteEntity deleteEntity) throws ServiceException;

    void update(SysRemittanceChannelUpdateEntity updateEntity) throws ServiceException;

    /**
     * Bulk write: one batch entity plus a list of SysRemittanceChannelBasehUpdateEntity items,
     * type name as declared, handled in one call.
     */
    void save(SysRemittanceChannelBatchUpdateEntity updateEntity, List<SysRemittanceChannelBasehUpdateEntity> sysRemittanceChannelUpdateEntityList) throws ServiceException;

    /**
     * Paged search returns ResultWithPagerDto. searchList takes no filter, and searchSingle
     * selects one result by a SingleLongEntity.
     */
    ResultWithPagerDto<SysRemittanceChannelSearchDto> searchPageList(SysRemittanceChannelSearchEntity searchEntity) throws ServiceException;

    List<SysRemittanceChannelSearchDto> searchList() throws ServiceException;

    /**
     * Returns only SysRemittanceChannelGetCodeDto entries rather than full channel DTOs.
     */
    List<SysRemittanceChannelGetCodeDto> getCodeList() throws ServiceException;

    SysRemittanceChannelSearchDto searchSingle(SingleLongEntity codeEntity) throws ServiceException;

    /**
     * Returns nothing; a failed send appears only as ServiceException.
     */
    void sendEmailCode(SendUpdateEmailCodeEntity sendUpdateEmailCodeEntity) throws ServiceException;

    /**
     * validated signals rejection only through ServiceException. uploadFile returns a String and
     * may throw any Exception.
     */
    void validated(MultipartFile multipartFile) throws ServiceException;

    String uploadFile(MultipartFile multipartFile) throws Exception;

    /**
     * The per-customer read and update pair declare no checked exceptions, unlike the rest of this
     * interface.
     */
    List<SysRemittanceChannelByCIdDto> getCustomRemittanceChannel(SysRemittanceChannelByCIdEntity cIdEntity);

    void updateCustomRemittanceChannel(SysRemittanceChannelUpdateCustomByCIdEntity updateCustomByCIdEntity);
}
