/*
 * Declares a check on an uploaded MultipartFile that can reject it with a ServiceException, and an
 * upload tied to a customer id that returns a String.
 */
package com.crm.pay.service;

import com.crm.rely.backend.exception.ServiceException;

import org.springframework.web.multipart.MultipartFile;

public interface ActivityRequiteVoucherService {

    void validated(MultipartFile file) throws ServiceException;


    String uploadFile(Long customId, MultipartFile file) throws Exception;
}
