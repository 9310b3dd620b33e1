/*
 * Spring Data JPA repository for transfer records, combining name-derived lookups with one native
 * SQL count. Lookups by serial or id lock the matched rows for writing until the transaction ends,
 * while getAllByCustomId reads without a lock.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceTransferTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * countByLogin counts rows for the given withdraw_login whose add_time plus five minutes is still
 * later than NOW(). A transfer added at 10:00 counts while NOW() is before 10:05, and the result
 * is 0 when nothing matches.
 */
@Repository
public interface FinanceTransferRepository extends BaseRepository<FinanceTransferTable> {
    /**
     * 根据编号查找转帐记录
     *
     * @param serial 转帐编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceTransferTable findFirstBySerial(String serial);

    /**
     * 根据用户编号获取所有
     *
     * @param customId 用户编号
     * @return
     */
    List<FinanceTransferTable> getAllByCustomId(Long customId);

    /**
     * 根据编号查找记录
     *
     * @param id 记录编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceTransferTable findFirstById(Long id);

    /**
     * 根据编号获取所有的转帐信息
     *
     * @param ids
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceTransferTable> findAllByIdIn(List<Long> ids);

    /**
     * 查询账户最近5分钟内的转账次数
     *
     * @param login 交易账户
     * @return
     */
    @Query(value = "SELECT COUNT(*) from finance_transfer where withdraw_login=?1 and NOW() <date_add(add_time,interval 5 minute) ORDER BY id DESC LIMIT 1", nativeQuery = true)
    Integer countByLogin(Long login);
}
