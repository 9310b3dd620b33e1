/*
 * Spring Data JPA repository for the banks offered by each payment channel, keyed by channel code
 * and bank code. The get* methods read without locking; in them the valid argument filters rows
 * and OrderBySubIndex sorts ascending. The find* methods take PESSIMISTIC_WRITE locks, which are
 * held until the surrounding transaction commits.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysChannelBankTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * deleteByIdNotIn is a derived delete: Spring Data loads every row whose id is outside the list
 * and removes each one through the entity manager, so it needs an active transaction. With ids [1,
 * 2] and stored rows 1, 2 and 3, only row 3 is deleted.
 */
@Repository
public interface SysChannelBankRepository extends BaseRepository<SysChannelBankTable> {
    /**
     * 根据通道编号获取所有的银行
     *
     * @param channelCode 通道编号
     * @param valid       有效状态
     * @return
     */
    List<SysChannelBankTable> getAllByChannelCodeAndValidOrderBySubIndex(String channelCode, Integer valid);

    /**
     * 根据编号获取
     *
     * @param code        编号
     * @param channelCode 通道编号
     * @param valid       有效状态
     * @return
     */
    SysChannelBankTable getFirstByCodeAndChannelCodeAndValid(String code, String channelCode, Integer valid);

    /**
     * 根据编号获取配置信息
     *
     * @param code 编号
     * @return
     */
    List<SysChannelBankTable> getAllByCode(String code);

    /**
     * 根据通道编号获取
     *
     * @param channelCode 渠道编号
     * @return
     */
    List<SysChannelBankTable> getAllByChannelCode(String channelCode);

    /**
     * 根据渠道编号获取所有的银行
     *
     * @param channelCodes 渠道编号
     * @return
     */
    List<SysChannelBankTable> getAllByChannelCodeIn(List<String> channelCodes);

    /**
     * 根据渠道编号获取所有的实体
     *
     * @param channelCode 渠道编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<SysChannelBankTable> findAllByChannelCode(String channelCode);

    /**
     * 根据编号获取所有的银行
     *
     * @param ids 编号集合
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<SysChannelBankTable> findAllByIdIn(List<Long> ids);

    /**
     * 根据 渠道编号获取
     *
     * @param channelCodes
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<SysChannelBankTable> findAllByChannelCodeIn(List<String> channelCodes);

    /**
     * 删除id 不在列表中的实体
     *
     * @param ids 不在名单中id集合
     */
    void deleteByIdNotIn(List<Long> ids);
}
