/*
 * Validates uploaded files against size and extension limits read from configuration, and stores
 * files under the configured upload directory. validated reads UPLOAD_SIZE_MAX and UPLOAD_REGEX
 * together and rejects a missing file, an oversize file or an extension that does not match.
 * saveFile writes the file and returns its path without the upload root.
 */
package com.crm.pay.service.impl.base;

import com.crm.pay.service.SysConfigService;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.FileProcessUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.multipart.MultipartFile;

/**
 * 上传验证基类
 */
public class BaseUploadServiceImpl {
    @Autowired
    private LocaleMessage localeMessage;
    @Autowired
    private SysConfigService sysConfigService;

    /**
     * Root directory for saved files, taken from web.upload-path with ./upload as the default.
     */
    @Value("${web.upload-path:./upload}")
    private String UPLOAD;

    /**
     * 上传文件验证
     *
     * @param file 上传文件
     * @throws ServiceException 自定义服务异常
     */
    public void validated(MultipartFile file) throws ServiceException {
        if (file == null) {
            throw ServiceException.exception(
                    localeMessage.getMessage("upload_file_not_null", "upload_file_not_null"));
        }
        int size;
        String regex;
        // A fresh mutable list is built on each call because getByCodes removes cache hits from
        // the list it receives.
        List<String> codes = new ArrayList<>(2);
        codes.add("UPLOAD_SIZE_MAX");
        codes.add("UPLOAD_REGEX");
        List<SysConfigTable> sysConfigTables = sysConfigService.getByCodes(codes);
        // Both rows must come back, because getByCodes can return a partial list.
        if (sysConfigTables == null || sysConfigTables.size() != 2) {
            throw ServiceException.exception("system_error");
        }
        size = 0;
        regex = null;
        for (SysConfigTable sysConfigTable : sysConfigTables) {
            if ("UPLOAD_SIZE_MAX".equals(sysConfigTable.getCode())) {
                try {
                    size = Integer.parseInt(sysConfigTable.getValue());
                } catch (NumberFormatException e) {
                    throw new ServiceException("system_error");
                }
            } else if ("UPLOAD_REGEX".equals(sysConfigTable.getCode())) {
                regex = sysConfigTable.getValue();
            }
        }
        // The limit is in megabytes, and the long literals keep the product in long. Example:
        // UPLOAD_SIZE_MAX "5" allows files up to 5,242,880 bytes.
        if (file.getSize() > (size * 1024L * 1024L)) {
            throw new ServiceException(
                    localeMessage.getMessage("upload_file_size_max") + size + "MB");
        }
        String fileName = file.getOriginalFilename().toLowerCase();
        // The suffix is the lower-cased text after the last dot. With no dot, lastIndexOf gives -1
        // and the whole name is used. Example: "Scan.PDF" gives "pdf".
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        // String.matches requires the regex to match the whole suffix, not just part of it.
        if (!suffix.matches(regex)) {
            throw ServiceException.exception(
                    localeMessage.getMessage("upload_file_regex", "upload_file_regex")
                            + " " + regex);
        }
    }

    protected String saveFile(String middlePath, MultipartFile file) throws Exception {
        // Files are written to UPLOAD/file/middlePath. The returned string drops the UPLOAD root
        // and appends whatever FileProcessUtil.upload returns.
        String savePath = UPLOAD + "/file/" + middlePath;
        String path = FileProcessUtil.upload(file, savePath);

        return "/file/" + middlePath + path;
    }
}
