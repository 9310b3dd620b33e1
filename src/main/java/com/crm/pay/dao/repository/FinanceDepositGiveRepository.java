package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @title: FinanceDepositGiveRepository
 * @description: 赠金明细仓储
 */
@Repository
public interface FinanceDepositGiveRepository extends BaseRepository<FinanceDepositGiveTable> {

    /**
     * 根据流水号获取赠金记录
     * @param serial
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositGiveTable findFirstBySerial(String serial);

    /**
     * 根据流水号获取赠金记录
     * @param serial
     * @return
     */
    FinanceDepositGiveTable getFirstBySerial(String serial);

    /**
     * 根据客户id获取所有赠金记录
     * @param customId
     * @return
     */
    List<FinanceDepositGiveTable> getAllByCustomId(Long customId);

    /**
     * 根据id悲观锁获取赠金记录
     * @param id
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositGiveTable findFirstById(Long id);

    /**
     * 根据id悲观锁获取赠金记录集合
     * @param ids
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceDepositGiveTable> findAllByIdIn(List<Long> ids);
}
