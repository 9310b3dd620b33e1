/*
 * Spring Data JPA repository for trade-interest records, whose queries are derived from the method
 * names. The find* methods take a PESSIMISTIC_WRITE lock, so the matched rows stay locked until
 * the surrounding transaction ends and must be called inside one. getFirstBySerial and
 * getAllByCustomId read the same data without a lock.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceTradeInterestTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * The single-result finders return null when no serial or id matches, and findAllByIdIn returns
 * only the ids that exist.
 */
@Repository
public interface FinanceTradeInterestRepository extends BaseRepository<FinanceTradeInterestTable> {
    /**
     * 根据编号查找记录
     *
     * @param serial 编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceTradeInterestTable findFirstBySerial(String serial);

    /**
     * 根据编号获取
     *
     * @param serial
     * @return
     */
    FinanceTradeInterestTable getFirstBySerial(String serial);

    /**
     * 根据用户编号获取所有
     *
     * @param customId 用户编号
     * @return
     */
    List<FinanceTradeInterestTable> getAllByCustomId(Long customId);

    /**
     * 根据编号查找记录
     *
     * @param id 记录编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceTradeInterestTable findFirstById(Long id);


    /**
     * 根据记录编号获取所有信息
     *
     * @param ids
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceTradeInterestTable> findAllByIdIn(List<Long> ids);
}
