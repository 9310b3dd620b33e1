/*
 * Looks up a KYC configuration row either by code alone or by platform, country and enable flag,
 * and either lookup may throw ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.exception.ServiceException;

public interface SysKycConfigService {

    SysKycConfigTable getByCode(String code) throws ServiceException;

    SysKycConfigTable getByCodeAndCountryAndEnable(String platform, String country, Integer enable) throws ServiceException;
}
