/*
 * Reports whether the repository holds a row for the given login, using one existence query.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.SysSalesLoginRepository;
import com.crm.pay.service.SysSalesLoginService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysSalesLoginServiceImpl implements SysSalesLoginService {

    private static final Logger log = LoggerFactory.getLogger(SysSalesLoginServiceImpl.class);

    @Autowired
    private SysSalesLoginRepository repository;

    @Override
    public boolean existSalaryLoginByLogin(Long login) {
        // Nothing is cached, so each call queries the repository.
        return repository.existsByLogin(login);
    }
}
