/*
 * Declares configuration lookups by code: a list of codes yields a list of SysConfigTable rows,
 * and one key yields one row. Both throw ServiceException on failure.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface SysConfigService {
    List<SysConfigTable> getByCodes(List<String> codeList) throws ServiceException;

    SysConfigTable getByCode(String key) throws ServiceException;
}
