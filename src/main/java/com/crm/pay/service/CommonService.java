/*
 * Declares file helpers: two validators, one of them for video, that can throw ServiceException,
 * and two uploadFile overloads returning a String, one taking a middlePath segment.
 */
package com.crm.pay.service;

import com.crm.rely.backend.exception.ServiceException;

import org.springframework.web.multipart.MultipartFile;

public interface CommonService {

    void validated(MultipartFile file) throws ServiceException;

    String uploadFile(String middlePath, MultipartFile file) throws Exception;

    String uploadFile(MultipartFile file) throws Exception;

    void validatedVideo(MultipartFile file) throws ServiceException;
}
