package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @title: CustomLoginRepository
 * @description: 客户登录信息仓储
 */
@Repository
public interface CustomLoginRepository extends BaseRepository<CustomLoginTable> {

    /**
     * 根据客户ID获取所有客户登录信息
     *
     * @param customId 客户id
     * @return 登陆集合
     */
    List<CustomLoginTable> getAllByCustomId(Long customId);

    /**
     * 根据客户ID和交易账号获取客户登录信息
     *
     * @param customId 客户id
     * @return 登陆信息
     */
    CustomLoginTable getFirstByCustomIdAndLogin(Long customId, Long login);

    /**
     * 根据交易账号获取信息
     * @param login 交易账号
     * @return 登陆信息
     */
    CustomLoginTable getFirstByLogin(Long login);

    /**
     * 获取客户登陆账号集合
     * @param cid customId
     * @param login logins
     * @return 登陆集合
     */
    List<CustomLoginTable> getByCustomIdAndLoginIn(Long cid, List<Long> login);

    /**
     * 根据交易账号悲观锁获取客户登录信息
     *
     * @param login 登陆账号
     * @return 登陆信息
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomLoginTable findFirstByLogin(Long login);

    /**
     * 根据客户id和代理id悲观锁获取客户登录信息
     *
     * @param customId 客户id
     * @param agentId 代理id
     * @return 登陆账号信息
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomLoginTable> findAllByCustomIdAndAgentId(Long customId, Long agentId);
}
