/*
 * Spring Data JPA repository for withdrawal records. Lookups by id lock rows for writing until the
 * transaction commits, while the per-customer list is read without a lock.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface FinanceWithdrawRepository extends BaseRepository<FinanceWithdrawTable> {
    /**
     * 根据用户编号获取所有
     *
     * @param customId 用户编号
     * @return
     */
    List<FinanceWithdrawTable> getAllByCustomId(Long customId);

    /**
     * 根据编号查找记录
     *
     * @param id 记录编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceWithdrawTable findFirstById(Long id);

    FinanceWithdrawTable getFirstBySerial(String serial);


    /**
     * 根据编号获取所有的记录
     *
     * @param ids
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceWithdrawTable> findAllByIdIn(List<Long> ids);

    /**
     * Derived existence check that is true when at least one row matches login, customId and
     * status together. It takes no lock and returns no entity.
     */
    boolean existsByLoginAndCustomIdAndStatus(Long login, Long customId, Integer status);
}
