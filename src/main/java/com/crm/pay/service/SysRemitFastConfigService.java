/*
 * Resolves one remittance configuration row from eName, a currency and a BigDecimal amount.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.pojo.table.SysRemitFastConfigTable;

import java.math.BigDecimal;

public interface SysRemitFastConfigService {
    SysRemitFastConfigTable get(String eName, String currency, BigDecimal amount);
}
