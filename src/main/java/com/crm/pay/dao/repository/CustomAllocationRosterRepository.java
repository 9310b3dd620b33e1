package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomAllocationRosterTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @title: CustomAllocationRosterRepository
 * @description: 客户分配日志仓储
 */
@Repository
public interface CustomAllocationRosterRepository extends BaseRepository<CustomAllocationRosterTable> {

    /**
     * 悲观锁获取
     *
     * @param id
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomAllocationRosterTable findFirstByCustomId(Long id);
}
