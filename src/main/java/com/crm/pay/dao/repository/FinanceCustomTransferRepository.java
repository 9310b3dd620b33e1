package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceCustomTransferTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @title: FinanceCustomTransferRepository
 * @description: 转入转出仓储
 */
@Repository
public interface FinanceCustomTransferRepository extends BaseRepository<FinanceCustomTransferTable> {

    /**
     * 根据serial悲观锁获取转入转出
     *
     * @param serial 转入转出单号
     * @return 返回Transfer
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceCustomTransferTable findFirstBySerial(String serial);

    /**
     * 根据客户ID获取所有转入转出
     *
     * @param customId customId
     * @return 返回Transfer
     */
    List<FinanceCustomTransferTable> getAllByCustomId(Long customId);

    /**
     * 根据id悲观锁获取转入转出
     *
     * @param id 转入转出
     * @return 返回Transfer
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceCustomTransferTable findFirstById(Long id);

    /**
     * 根据id悲观锁获取转入转出
     *
     * @param ids 转入转出ids
     * @return 返回Transfer
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceCustomTransferTable> findAllByIdIn(List<Long> ids);
}
