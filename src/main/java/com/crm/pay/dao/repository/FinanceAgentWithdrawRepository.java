package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceAgentWithdrawTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @title: FinanceAgentWithdrawRepository
 * @description: 代理提现单仓储
 */
@Repository
public interface FinanceAgentWithdrawRepository extends BaseRepository<FinanceAgentWithdrawTable> {

    /**
     * 获取提现次数
     *
     * @param agentId 代理id
     * @param status  状态
     * @return 返回条数
     */
    Integer countByAgentIdAndStatus(Long agentId, Integer status);

    /**
     * 查询数量
     * @param agentId
     * @param status
     * @param callbackStatus
     * @return
     */
    Integer countByAgentIdAndStatusAndCallbackStatus(Long agentId, Integer status, Integer callbackStatus);

    /**
     * 根据id悲观锁获取提现单
     *
     * @param id id
     * @return 返回提现单
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceAgentWithdrawTable findFirstById(Long id);
}
