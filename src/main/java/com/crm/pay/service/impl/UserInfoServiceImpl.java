/*
 * Reads user rows by id through the repository in two forms: one throws when the row is missing
 * and one returns null. A user's sales id is derived from the null-returning form.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.UserInfoRepository;
import com.crm.pay.service.UserInfoService;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserInfoServiceImpl implements UserInfoService {
    @Autowired
    private UserInfoRepository userInfoRepository;

    /**
     * 获取用户信息 如果不存在 抛异常
     */
    @Override
    public UserInfoTable getById(Long id) throws ServiceException {
        // Any exception, including the not-found one raised just below, is caught and rethrown as
        // a new ServiceException built from its message.
        try {
            UserInfoTable userInfoTable = userInfoRepository.findOne(id);
            if(userInfoTable == null) {
                throw new ServiceException("user_not_found");
            }
            return userInfoTable;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage());
        }
    }

    /**
     * 获取用户信息 如果不存在 返回Null
     */
    @Override
    public UserInfoTable findById(Long id) throws ServiceException {
        // A null id returns null without querying. A missing row also yields null, and only
        // repository failures become a ServiceException.
        try {
            if (id == null) {
                return null;
            }
            UserInfoTable userInfoTable = userInfoRepository.findOne(id);
            if(userInfoTable != null) {
                return userInfoTable;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public Long getSalesIdById(Long id) throws ServiceException {
        // Returns null when the id is null or no user exists.
        UserInfoTable userInfoTable = findById(id);
        return userInfoTable == null ? null : userInfoTable.getSalesId();
    }
}
