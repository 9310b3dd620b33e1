/*
 * Handles generic uploads into a per-customer folder. The folder path is built from the customer
 * id, the file is validated, then stored there. The returned path comes back with an
 * "upload_success" message.
 */
package com.crm.pay.controller;

import com.crm.pay.service.CommonService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/common")
public class CommonController {

    @Autowired
    private CommonService commonService;

    @PostMapping(value = {"/upload"})
    public BaseResultDto upload(@RequestParam(value = "file", required = false) MultipartFile file, InfoEntity infoEntity) throws Exception {
        // Example: customer id 42 gives "/file/42/common". The path is built before validation,
        // but nothing is stored until validated returns.
        String middlePath = "/file/" + infoEntity.getCustomInfo().getId() + "/common";
        commonService.validated(file);
        String path = commonService.uploadFile(middlePath, file);
        return BaseResultDto.success("upload_success", path);
    }



}
