/*
 * Serves POST endpoints under /remittance/channel that read and maintain remittance channels, all
 * handled by SysRemittanceChannelService. The public /list fills in customer id, country and state
 * from InfoEntity when customer info is present, and clears the customer id when it is absent. The
 * /manager add and update endpoints default null flags (bankValid, valid, expire, subIndex) to 0
 * and stamp each bank row with the channel code, client IP, one shared time and the user id.
 * Update and batch update also strip banks from three channel codes written into the code. Batch
 * update is refused unless the batch contains one of those codes. Other /manager endpoints cover
 * search, uploads, per-customer remittance ticks and a shared email-code sender.
 */
package com.crm.pay.controller;

import com.crm.pay.service.SysRemittanceChannelService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelByCIdDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelGetCodeDto;
import com.crm.rely.backend.core.dto.system.remittance.SysRemittanceChannelSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankSaveEntity;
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
import com.crm.rely.backend.util.GetIpAndMac;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/remittance/channel")
public class SysRemittanceChannelController {

    /**
     * Endpoints that pass their own checks call this service once, except upload, which calls
     * validated and then uploadFile.
     */
    @Autowired
    private SysRemittanceChannelService sysRemittanceChannelService;

    @PostMapping(value = "/list")
    public BaseResultDto<List<SysRemittanceChannelDto>> selectList(@RequestBody @Validated SysRemittanceChannelListEntity entity, InfoEntity infoEntity) throws Exception {
        // With customInfo present, cId, country and state come from it. Without it only cId is
        // forced to null, and country and state keep whatever the body sent.
        if (infoEntity.getCustomInfo() != null) {
            entity.setCId(infoEntity.getCustomInfo().getCId());
            entity.setCountry(infoEntity.getCustomInfo().getCountry());
            entity.setState(infoEntity.getCustomInfo().getState());
        } else {
            entity.setCId(null);
        }
        return sysRemittanceChannelService.getAllList(entity);
    }

    @PostMapping(value = "/code")
    public BaseResultDto<SysRemittanceChannelDto> getByCode(@RequestBody @Validated SysRemittanceChannelByCodeEntity entity) throws Exception {
        // The body is forwarded unchanged; the service builds the full response.
        return sysRemittanceChannelService.get(entity);
    }

    @PostMapping(value = "/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated SysRemittanceChannelAddEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Null flags, including expire, default to 0 so that the equals(1) test below cannot throw
        // and the service always receives concrete values.
        if (entity.getBankValid() == null) {
            entity.setBankValid(0);
        }
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        if (entity.getExpire() == null) {
            entity.setExpire(0);
        }
        if (entity.getSubIndex() == null) {
            entity.setSubIndex(0);
        }
        // A bankValid of 1 with a null or empty bank list is rejected before anything is saved.
        // Any other value sends banks as null.
        if (entity.getBankValid().equals(1)) {
            if (entity.getBanks() == null || entity.getBanks().size() <= 0) {
                return BaseResultDto.error("remittance_channel_banks_not_null");
            }
            // The IP, time and user id are captured once so that all bank rows share the same
            // audit values. getIbInfo() must be non-null here and for the email below.
            String ip = GetIpAndMac.getIp(request);
            Date time = new Date();
            Long userId = infoEntity.getIbInfo().getId();
            for (SysChannelBankSaveEntity sysChannelBankSaveEntity:entity.getBanks()) {
                // The row's channel code is overwritten with the parent channel's code, which
                // links each bank to this channel.
                sysChannelBankSaveEntity.setChannelCode(entity.getCode());
                sysChannelBankSaveEntity.setIp(ip);
                sysChannelBankSaveEntity.setTime(time);
                sysChannelBankSaveEntity.setUser(userId);
                if (sysChannelBankSaveEntity.getValid() == null) {
                    sysChannelBankSaveEntity.setValid(0);
                }
                if (sysChannelBankSaveEntity.getSubIndex() == null) {
                    sysChannelBankSaveEntity.setSubIndex(0);
                }
            }
        } else {
            entity.setBanks(null);
        }
        // The operator email is attached from IbInfo only after validation has passed.
        entity.setEmail(infoEntity.getIbInfo().getEmail());
        sysRemittanceChannelService.add(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated SysRemittanceChannelDeleteEntity entity, InfoEntity infoEntity) throws Exception {
        // Delete adds only the operator email; every other check is left to the service.
        entity.setEmail(infoEntity.getIbInfo().getEmail());
        sysRemittanceChannelService.delete(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated SysRemittanceChannelUpdateEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Applies the same defaults as add, and the code override below runs after them so that it
        // sees non-null values.
        if (entity.getBankValid() == null) {
            entity.setBankValid(0);
        }
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        if (entity.getExpire() == null) {
            entity.setExpire(0);
        }
        if (entity.getSubIndex() == null) {
            entity.setSubIndex(0);
        }
        // For the three codes listed, banks are cleared and bankValid is forced to 0 before the
        // bank check, so these channels never need bank rows. For example, UNION_PAY_TELEGRAPHIC
        // with bankValid 1 and no banks is saved with banks null. The same body sent to add would
        // be rejected, because add has no such override.
        if ("UNION_PAY_TELEGRAPHIC".equals(entity.getCode())
                || "DIGITAL_PAY_TYPE_KEY".equals(entity.getCode())
                || "UNION_PAY_TELEGRAPHIC_TWO".equals(entity.getCode())) {
            entity.setBanks(null);
            entity.setBankValid(0);
        }
        // Reached with the override already applied, so only codes outside the three listed can
        // hit the empty-bank error.
        if (entity.getBankValid().equals(1)) {
            if (entity.getBanks() == null || entity.getBanks().size() <= 0) {
                return BaseResultDto.error("remittance_channel_banks_not_null");
            }
            String ip = GetIpAndMac.getIp(request);
            Date time = new Date();
            Long userId = infoEntity.getIbInfo().getId();
            for (SysChannelBankSaveEntity sysChannelBankSaveEntity:entity.getBanks()) {
                sysChannelBankSaveEntity.setChannelCode(entity.getCode());
                sysChannelBankSaveEntity.setIp(ip);
                sysChannelBankSaveEntity.setTime(time);
                sysChannelBankSaveEntity.setUser(userId);
                if (sysChannelBankSaveEntity.getValid() == null) {
                    sysChannelBankSaveEntity.setValid(0);
                }
                if (sysChannelBankSaveEntity.getSubIndex() == null) {
                    sysChannelBankSaveEntity.setSubIndex(0);
                }
            }
        } else {
            entity.setBanks(null);
        }
        entity.setEmail(infoEntity.getIbInfo().getEmail());
        sysRemittanceChannelService.update(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/batch/update")
    @FeignClientAnnotation
    public BaseResultDto updateBatch(@RequestBody @Validated SysRemittanceChannelBatchUpdateEntity entity, InfoEntity infoEntity) throws Exception {
        // A null body gives system_error before the loop, which needs getData() to be non-null.
        if (entity == null) {
            return BaseResultDto.error("system_error");
        }
        // telegraphicBl records whether any row carries one of the three codes. Matching rows lose
        // their banks and get bankValid 0, and all other rows pass through unchanged.
        boolean telegraphicBl = false;
        for (SysRemittanceChannelBasehUpdateEntity sysRemittanceChannelBasehUpdateEntity:entity.getData()) {
            if ("UNION_PAY_TELEGRAPHIC".equals(sysRemittanceChannelBasehUpdateEntity.getCode())
                    || "UNION_PAY_TELEGRAPHIC_TWO".equals(sysRemittanceChannelBasehUpdateEntity.getCode())
                    || "DIGITAL_PAY_TYPE_KEY".equals(sysRemittanceChannelBasehUpdateEntity.getCode())) {
                telegraphicBl = true;
                sysRemittanceChannelBasehUpdateEntity.setBankValid(0);
                sysRemittanceChannelBasehUpdateEntity.setBanks(null);
            }
        }
        // A batch with none of those codes, including an empty one, is refused with system_error.
        // For example, data holding only rows with other codes is rejected, while a batch mixing
        // one matching row with others is saved in full.
        if (!telegraphicBl) {
            return BaseResultDto.error("system_error");
        }
        entity.setEmail(infoEntity.getIbInfo().getEmail());
        // save receives the wrapper, which carries the email, together with the rows modified in
        // place above.
        sysRemittanceChannelService.save(entity, entity.getData());
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<SysRemittanceChannelSearchDto> searchList(@RequestBody @Validated SysRemittanceChannelSearchEntity entity) throws Exception {
        // The paged result is returned directly, without a BaseResultDto wrapper.
        ResultWithPagerDto<SysRemittanceChannelSearchDto> result = sysRemittanceChannelService.searchPageList(entity);
        return result;
    }

    @PostMapping(value = "/manager/list")
    @FeignClientAnnotation
    public BaseResultDto<List<SysRemittanceChannelSearchDto>> list() throws Exception {
        // Takes no criteria and returns the full search list wrapped in a success result.
        List<SysRemittanceChannelSearchDto> result = sysRemittanceChannelService.searchList();
        return BaseResultDto.success(result);
    }

    @PostMapping(value = "/manager/get/code")
    @FeignClientAnnotation
    public BaseResultDto<List<SysRemittanceChannelGetCodeDto>> getCodeList() throws Exception {
        // Returns the channel code list from the service, wrapped in a success result.
        List<SysRemittanceChannelGetCodeDto> codeList = sysRemittanceChannelService.getCodeList();
        return BaseResultDto.success(codeList);
    }

    @PostMapping(value = "/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<SysRemittanceChannelSearchDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Fetches one channel by the id in SingleLongEntity.
        SysRemittanceChannelSearchDto result = sysRemittanceChannelService.searchSingle(entity);
        return BaseResultDto.success(result);
    }

    @PostMapping(value = "/manager/{method}/upload")
    @FeignClientAnnotation
    public BaseResultDto upload(@PathVariable("method") String method, @RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        // Only add or update are accepted as the path segment. Any other value returns
        // system_error, whereas the remit controller returns not_permit for the same case.
        if (!"add".equals(method) && !"update".equals(method)) {
            return BaseResultDto.error("system_error");
        }
        // The file is optional in the request, so validated can receive null. Validation runs
        // before uploadFile, whose returned path is sent back with upload_success.
        sysRemittanceChannelService.validated(file);
        String path = sysRemittanceChannelService.uploadFile(file);
        return BaseResultDto.success("upload_success", path);
    }

    @PostMapping(value = "/manager/add/send/code")
    @FeignClientAnnotation
    public BaseResultDto addChannelSendEmailCode(InfoEntity infoEntity) throws Exception {
        // The four send/code endpoints share one helper and behave identically.
        return sendEmailCode(infoEntity);
    }

    @PostMapping(value = "/manager/batch/update/send/code")
    @FeignClientAnnotation
    public BaseResultDto updateChannelBatchSendEmailCode(InfoEntity infoEntity) throws Exception {
        return sendEmailCode(infoEntity);
    }

    @PostMapping(value = "/manager/update/send/code")
    @FeignClientAnnotation
    public BaseResultDto updateChannelSendEmailCode(InfoEntity infoEntity) throws Exception {
        return sendEmailCode(infoEntity);
    }

    @PostMapping(value = "/manager/delete/send/code")
    @FeignClientAnnotation
    public BaseResultDto deleteChannelSendEmailCode(InfoEntity infoEntity) throws Exception {
        return sendEmailCode(infoEntity);
    }

    @PostMapping(value = "/manager/get/custom/remittance/tick")
    @FeignClientAnnotation
    public BaseResultDto getCustomRemittanceTick(@RequestBody SysRemittanceChannelByCIdEntity entity) throws Exception {
        // The per-customer channel list is returned wrapped in a success result.
        List<SysRemittanceChannelByCIdDto> dtos = sysRemittanceChannelService.getCustomRemittanceChannel(entity);
        return BaseResultDto.success(dtos);
    }

    @PostMapping(value = "/manager/update/custom/remittance/tick")
    @FeignClientAnnotation
    public BaseResultDto updateCustomRemittanceTick(@RequestBody SysRemittanceChannelUpdateCustomByCIdEntity entity) throws Exception {
        sysRemittanceChannelService.updateCustomRemittanceChannel(entity);
        return BaseResultDto.success();
    }

    public BaseResultDto sendEmailCode(InfoEntity infoEntity) throws Exception {
        // Needs both infoEntity and IbInfo; if either is missing it returns system_error without
        // contacting the service.
        if (infoEntity != null && infoEntity.getIbInfo() != null) {
            SendUpdateEmailCodeEntity emailCodeEntity = new SendUpdateEmailCodeEntity();
            emailCodeEntity.setEmail(infoEntity.getIbInfo().getEmail());
            emailCodeEntity.setTime(new Date());
            emailCodeEntity.setUser(infoEntity.getIbInfo().getId());
            // The IP is taken from the no-argument getIp() rather than from the request object.
            emailCodeEntity.setIp(GetIpAndMac.getIp());
            sysRemittanceChannelService.sendEmailCode(emailCodeEntity);
            return BaseResultDto.success("send_success");
        }
        return BaseResultDto.error("system_error");
    }
}
