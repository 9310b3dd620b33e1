/*
 * Stores follow wallet operation history rows by copying every matching property of the request
 * onto a new row and saving it, with no checks or defaults added.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.FollowWalletHistoryRepository;
import com.crm.pay.service.FollowWalletHistoryService;
import com.crm.rely.backend.core.entity.follow.wallet.history.FollowWalletHistoryAddEntity;
import com.crm.rely.backend.core.pojo.table.FollowWalletHistoryTable;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 跟单钱包操作记录 服务实现类
 * </p>
 *
 */
@Service
public class FollowWalletHistoryServiceImpl implements FollowWalletHistoryService {
    @Autowired
    private FollowWalletHistoryRepository repository;

    /**
     * Runs in a transaction that rolls back on any exception; any property the entity does not
     * carry stays as the new row object left it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(FollowWalletHistoryAddEntity entity) throws ServiceException {
        FollowWalletHistoryTable table = new FollowWalletHistoryTable();
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
    }
}
