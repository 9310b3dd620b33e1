/*
 * Returns the SysRemitFastConfig row that the mapper matches for a pay type, country and amount,
 * with no checks or caching in between.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.mapper.SysRemitFastConfigMapper;
import com.crm.pay.service.SysRemitFastConfigService;
import com.crm.rely.backend.core.pojo.table.SysRemitFastConfigTable;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysRemitFastConfigServiceImpl implements SysRemitFastConfigService {

    private static final Logger log = LoggerFactory.getLogger(SysRemitFastConfigServiceImpl.class);

    @Autowired
    private SysRemitFastConfigMapper mapper;

    @Override
    public SysRemitFastConfigTable get(String payType, String country, BigDecimal amount) {
        // Whatever the mapper returns, null included, is passed straight back to the caller.
        SysRemitFastConfigTable table = mapper.get(payType, country, amount);
        return table;
    }
}
