/*
 * Uploads files through the inherited saveFile, either into a folder the caller gives or, by
 * default, into "/common". The one-argument overload delegates to the two-argument one, so both
 * share the same save path.
 */
package com.crm.pay.service.impl;

import com.crm.pay.service.CommonService;
import com.crm.pay.service.impl.base.BaseUploadServiceImpl;
import com.crm.rely.backend.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class CommonServiceImpl extends BaseUploadServiceImpl implements CommonService {

    private static final Logger log = LoggerFactory.getLogger(CommonServiceImpl.class);

    @Override
    public String uploadFile(String middlePath, MultipartFile file) throws Exception {
        String path = saveFile(middlePath, file);
        return path;
    }

    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        // This default folder is passed to saveFile unchanged, leading slash included, exactly as
        // a caller-given folder would be.
        String middlePath = "/common";
        return uploadFile(middlePath, file);
    }

    @Override
    public void validatedVideo(MultipartFile file) throws ServiceException {
    }

}
