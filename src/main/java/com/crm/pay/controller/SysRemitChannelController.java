/*
 * Serves POST endpoints under /remit/channel that read and maintain remit channels, and hands
 * every accepted request to SysRemitChannelService. The public /list endpoint fills in the
 * caller's customer id and country from InfoEntity, and /code forwards its body unchanged. The
 * /manager add and update endpoints normalise the payload first. Null flags and sub-index become
 * 0, and each bank row gets the channel code, the client IP, one shared timestamp and the user id.
 * Add, update, batch update and delete then attach the operator's email from IbInfo before calling
 * the service. Four /send/code endpoints share sendEmailCode, which builds a
 * SendUpdateEmailCodeEntity for the operator and passes it to the service.
 */
package com.crm.pay.controller;

import com.crm.pay.service.SysRemitChannelService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.system.remit.SysRemitChannelDto;
import com.crm.rely.backend.core.dto.system.remit.SysRemitChannelGetCodeDto;
import com.crm.rely.backend.core.dto.system.remit.SysRemitChannelSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankSaveEntity;
import com.crm.rely.backend.core.entity.system.config.SendUpdateEmailCodeEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelAddEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelBatchUpdateEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelByCodeEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelDeleteEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelListEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelSearchEntity;
import com.crm.rely.backend.core.entity.system.remit.SysRemitChannelUpdateEntity;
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
@RequestMapping(value = "/remit/channel")
public class SysRemitChannelController {

    /**
     * Each endpoint that passes its own checks makes a single call to this service, except upload,
     * which calls validated and then uploadFile.
     */
    @Autowired
    private SysRemitChannelService sysRemitChannelService;

    @PostMapping(value = "/list")
    public BaseResultDto<List<SysRemitChannelDto>> selectList(@RequestBody @Validated SysRemitChannelListEntity entity, InfoEntity infoEntity) throws Exception {
        // Customer id and country are taken from InfoEntity, so values sent in the body for them
        // are replaced. getCustomInfo() must be non-null here, or the call ends with a
        // NullPointerException before the service runs.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        entity.setCountry(infoEntity.getCustomInfo().getCountry());
        // The service already returns a BaseResultDto, so its result is passed back without
        // wrapping.
        return sysRemitChannelService.getAllList(entity);
    }

    @PostMapping(value = "/code")
    public BaseResultDto<SysRemitChannelDto> getByCode(@RequestBody @Validated SysRemitChannelByCodeEntity entity) throws Exception {
        // No caller context is added; the validated body is forwarded as is.
        return sysRemitChannelService.get(entity);
    }

    @PostMapping(value = "/manager/get/code")
    @FeignClientAnnotation
    public BaseResultDto<List<SysRemitChannelGetCodeDto>> getCodeList() throws Exception {
        // The plain list from the service is wrapped in a success result.
        List<SysRemitChannelGetCodeDto> codeList = sysRemitChannelService.getCodeList();
        return BaseResultDto.success(codeList);
    }

    @PostMapping(value = "/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated SysRemitChannelAddEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Null flags default to 0 so that the equals(1) test below cannot throw on a null. For
        // example, a body without bankValid is treated as 0 and its banks are dropped.
        if (entity.getBankValid() == null) {
            entity.setBankValid(0);
        }
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        if (entity.getSubIndex() == null) {
            entity.setSubIndex(0);
        }
        // Only a bankValid of exactly 1 needs bank rows. In that case a null or empty list is
        // rejected with remit_channel_banks_not_null before anything is saved. Any other value
        // sends banks as null to the service.
        if (entity.getBankValid().equals(1)) {
            if (entity.getBanks() == null || entity.getBanks().size() <= 0) {
                return BaseResultDto.error("remit_channel_banks_not_null");
            }
            // The IP, time and user id are read once, so every bank row in this request carries
            // identical audit values.
            String ip = GetIpAndMac.getIp(request);
            Date time = new Date();
            // getIbInfo() must be non-null here and again when the email is read below.
            Long userId = infoEntity.getIbInfo().getId();
            for (SysChannelBankSaveEntity sysChannelBankSaveEntity:entity.getBanks()) {
                // Each row is tied to the parent channel by its code, which overrides any channel
                // code sent on the row itself.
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
        // The operator email is set only after all checks pass, and it is read from IbInfo rather
        // than from the body.
        entity.setEmail(infoEntity.getIbInfo().getEmail());
        sysRemitChannelService.add(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated SysRemitChannelDeleteEntity entity, InfoEntity infoEntity) throws Exception {
        // Delete does no checks of its own; it attaches the operator email and leaves the rest to
        // the service.
        entity.setEmail(infoEntity.getIbInfo().getEmail());
        sysRemitChannelService.delete(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated SysRemitChannelUpdateEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Uses the same normalisation and bank stamping as add. The only visible difference is the
        // error key remittance_channel_banks_not_null when the bank list is empty.
        if (entity.getBankValid() == null) {
            entity.setBankValid(0);
        }
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        if (entity.getSubIndex() == null) {
            entity.setSubIndex(0);
        }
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
        sysRemitChannelService.update(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/batch/update")
    @FeignClientAnnotation
    public BaseResultDto updateBatch(@RequestBody @Validated SysRemitChannelBatchUpdateEntity entity, InfoEntity infoEntity) throws Exception {
        // A null body gives system_error. Otherwise the rows are passed to save as received,
        // without the per-row defaults that add and update apply.
        if (entity == null) {
            return BaseResultDto.error("system_error");
        }
        entity.setEmail(infoEntity.getIbInfo().getEmail());
        // save receives both the wrapper, which carries the email, and its data list.
        sysRemitChannelService.save(entity, entity.getData());
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<SysRemitChannelSearchDto> searchList(@RequestBody @Validated SysRemitChannelSearchEntity entity) throws Exception {
        // The paged result is returned as is, with no BaseResultDto wrapper.
        ResultWithPagerDto<SysRemitChannelSearchDto> result = sysRemitChannelService.searchPageList(entity);
        return result;
    }

    @PostMapping(value = "/manager/list")
    @FeignClientAnnotation
    public BaseResultDto list() throws Exception {
        // Unlike searchList, this takes no criteria and wraps the whole list in a success result.
        List<SysRemitChannelSearchDto> result = sysRemitChannelService.searchList();
        return BaseResultDto.success(result);
    }

    @PostMapping(value = "/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Looks up one channel by the id carried in SingleLongEntity.
        SysRemitChannelSearchDto result = sysRemitChannelService.searchSingle(entity);
        return BaseResultDto.success(result);
    }

    @PostMapping(value = "/manager/{method}/upload")
    @FeignClientAnnotation
    public BaseResultDto upload(@PathVariable("method") String method, @RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        // The method path segment must be exactly add or update. Any other value returns
        // not_permit before the file is touched. Because the file is not required, an absent part
        // reaches validated as null.
        if (!"add".equals(method) && !"update".equals(method)) {
            return BaseResultDto.error("not_permit");
        }
        // Validation runs before the upload, and the stored path returned by uploadFile goes back
        // with the upload_success message.
        sysRemitChannelService.validated(file);
        String path = sysRemitChannelService.uploadFile(file);
        return BaseResultDto.success("upload_success", path);
    }

    @PostMapping(value = "/manager/add/send/code")
    @FeignClientAnnotation
    public BaseResultDto addChannelSendEmailCode(InfoEntity infoEntity) throws Exception {
        // All four send/code endpoints call the same helper, so the result does not depend on
        // which operation path is used.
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

    public BaseResultDto sendEmailCode(InfoEntity infoEntity) throws Exception {
        // Both infoEntity and its IbInfo must be present. Otherwise system_error is returned and
        // the service is not called.
        if (infoEntity != null && infoEntity.getIbInfo() != null) {
            SendUpdateEmailCodeEntity emailCodeEntity = new SendUpdateEmailCodeEntity();
            emailCodeEntity.setEmail(infoEntity.getIbInfo().getEmail());
            emailCodeEntity.setTime(new Date());
            emailCodeEntity.setUser(infoEntity.getIbInfo().getId());
            // The IP comes from the no-argument getIp(), not from an HttpServletRequest as in add
            // and update.
            emailCodeEntity.setIp(GetIpAndMac.getIp());
            sysRemitChannelService.sendEmailCode(emailCodeEntity);
            return BaseResultDto.success("send_success");
        }
        return BaseResultDto.error("system_error");
    }
}
