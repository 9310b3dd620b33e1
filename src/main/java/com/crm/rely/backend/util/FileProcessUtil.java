package com.crm.rely.backend.util;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.multipart.MultipartFile;

import java.io.File;
import java.io.IOException;

public class FileProcessUtil {
    /**
     * Saves the file in dir under a random name keeping its suffix; returns "/" and that name.
     */
    public static String upload(MultipartFile file, String dir) throws IOException {
        String name = "/" + UUIDUtil.getUUID() + "." + StringUtils.substringAfterLast(file.getOriginalFilename(), ".").toLowerCase();
        File target = new File(dir + name).getAbsoluteFile();
        target.getParentFile().mkdirs();
        file.transferTo(target);
        return name;
    }
}
