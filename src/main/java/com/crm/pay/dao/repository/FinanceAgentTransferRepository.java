package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceAgentTransferTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @title: FinanceAgentTransferRepository
 * @description: 转入转出仓储
 */
@Repository
public interface FinanceAgentTransferRepository extends BaseRepository<FinanceAgentTransferTable> {

    /**
     * 根据serial悲观锁获取转入转出
     *
     * @param serial 转入转出单号
     * @return 返回Transfer
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceAgentTransferTable findFirstBySerial(String serial);

    /**
     * 根据id悲观锁获取转入转出
     *
     * @param id 转入转出
     * @return 返回Transfer
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceAgentTransferTable findFirstById(Long id);

    /**
     * 根据id悲观锁获取转入转出
     *
     * @param ids 转入转出ids
     * @return 返回Transfer
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceAgentTransferTable> findAllByIdIn(List<Long> ids);
}
