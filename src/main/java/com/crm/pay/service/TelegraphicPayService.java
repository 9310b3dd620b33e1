/*
 * Declares a deposit path that, unlike the other gateways, returns nothing from pay, plus a file
 * check and an upload step.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.entity.finance.deposit.FinanceDepositAddEntity;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.web.multipart.MultipartFile;

public interface TelegraphicPayService {

    void pay(FinanceDepositAddEntity depositAddEntity) throws Exception;

    /**
     * Returns nothing, so an unacceptable file is reported only through ServiceException.
     */
    void validated(MultipartFile multipartFile) throws ServiceException;

    /**
     * Takes a Long fileId along with the file and returns a String.
     */
    String uploadFile(Long fileId, MultipartFile multipartFile) throws Exception;
}
