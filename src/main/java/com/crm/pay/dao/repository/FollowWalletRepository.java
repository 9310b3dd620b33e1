/*
 * Spring Data JPA repository for follow wallets. The locked finders make concurrent transactions
 * on the same wallet row wait for each other until commit.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FollowWalletTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;

public interface FollowWalletRepository extends BaseRepository<FollowWalletTable> {
    /**
     * 根据编号查找记录
     * @param id 记录编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FollowWalletTable findFirstById(Long id);
    /**
     * 根据用户编号查找记录
     * @param customId 用户编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FollowWalletTable findFirstByCustomId(Long customId);

    /**
     * Unlocked counterpart of findFirstById, returning null when no row has this id.
     */
    FollowWalletTable getFirstById(Long id);

    /**
     * 根据编号获取所有的钱包信息
     *
     * @param ids
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FollowWalletTable> findAllByIdIn(List<Long> ids);
}
