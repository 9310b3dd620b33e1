/*
 * Stores an uploaded voucher file under a folder built from the customer id, delegates to the
 * inherited saveFile and returns the path it gives back.
 */
package com.crm.pay.service.impl;

import com.crm.pay.service.ActivityRequiteVoucherService;
import com.crm.pay.service.impl.base.BasePayServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ActivityRequiteVoucherServiceImpl extends BasePayServiceImpl implements ActivityRequiteVoucherService {

    private static final Logger log = LoggerFactory.getLogger(ActivityRequiteVoucherServiceImpl.class);


    @Override
    public String uploadFile(Long customId, MultipartFile file) throws Exception {
        // A null customId gives "/requite/voucher" and customId 42 gives "42/requite/voucher", so
        // only the null case starts with a slash.
        String middlePath = (customId == null ? "" : customId.toString()) + "/requite/voucher";
        String path = saveFile(middlePath, file);
        return path;
    }
}
