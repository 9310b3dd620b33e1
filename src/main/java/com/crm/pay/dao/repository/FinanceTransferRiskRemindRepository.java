/*
 * Spring Data JPA repository for transfer risk-remind records, looked up by serial, custom id or
 * id.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceTransferRiskRemindTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * findFirstBySerial, findFirstById and findAllByIdIn hold a PESSIMISTIC_WRITE row lock until the
 * transaction ends, so they need an active transaction. getFirstById and getAllByCustomId read the
 * same rows without taking any lock.
 */
@Repository
public interface FinanceTransferRiskRemindRepository extends BaseRepository<FinanceTransferRiskRemindTable> {
    /**
     * 根据编号查找转帐记录
     *
     * @param serial 转帐编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceTransferRiskRemindTable findFirstBySerial(String serial);

    /**
     * 根据用户编号获取所有
     *
     * @param customId 用户编号
     * @return
     */
    List<FinanceTransferRiskRemindTable> getAllByCustomId(Long customId);

    /**
     * 根据编号查找记录
     *
     * @param id 记录编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceTransferRiskRemindTable findFirstById(Long id);

    /**
     * 根据编号获取所有的转帐信息
     *
     * @param ids
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceTransferRiskRemindTable> findAllByIdIn(List<Long> ids);

    /**
     * 根据编号查找记录
     *
     * @param id id编号
     * @return
     */
    FinanceTransferRiskRemindTable getFirstById(Long id);
}
