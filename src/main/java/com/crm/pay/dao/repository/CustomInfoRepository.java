package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @title: CustomInfoRepository
 * @description: 客户基础仓储
 */
@Repository
public interface CustomInfoRepository extends BaseRepository<CustomInfoTable> {

    /**
     * 获取对象（基础客户信息）
     *
     * @param id
     * @return
     */
    CustomInfoTable getFirstById(Long id);

    CustomInfoTable getFirstByCIdAndEmail(Long cId, String email);

    /**
     * 悲观锁获取对象（基础客户信息）
     *
     * @param id
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomInfoTable findFirstById(Long id);
}
