package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceFollowTransferTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @title: FinanceFollowTransferRepository
 * @description: 转入转出仓储
 */
@Repository
public interface FinanceFollowTransferRepository extends BaseRepository<FinanceFollowTransferTable> {

    /**
     * 根据serial悲观锁获取转入转出
     *
     * @param serial 转入转出单号
     * @return 返回Transfer
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceFollowTransferTable findFirstBySerial(String serial);

    /**
     * 根据客户ID获取所有转入转出
     *
     * @param customId customId
     * @return 返回Transfer
     */
    List<FinanceFollowTransferTable> getAllByCustomId(Long customId);

    /**
     * 根据id悲观锁获取转入转出
     *
     * @param id 转入转出
     * @return 返回Transfer
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceFollowTransferTable findFirstById(Long id);

    /**
     * 根据id悲观锁获取转入转出
     *
     * @param ids 转入转出ids
     * @return 返回Transfer
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceFollowTransferTable> findAllByIdIn(List<Long> ids);
}
