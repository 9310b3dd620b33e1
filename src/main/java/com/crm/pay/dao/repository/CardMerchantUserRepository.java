/*
 * Derived-query lookups for card merchant user rows by unique id, by email or mobile with card
 * category, by cId, by custom id or by id. The locked variants hold a pessimistic write lock until
 * the caller's transaction ends, so they need one; the get* twins read without a lock.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface  CardMerchantUserRepository extends BaseRepository<CardMerchantUserTable> {
    /**
     * Same filter as getByUniqueId, but the row is locked; more than one match throws.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardMerchantUserTable findByUniqueId(String id);
    CardMerchantUserTable getByUniqueId(String id);
    CardMerchantUserTable getByEmailAndCardCategory(String email, Integer cardCategory);
    CardMerchantUserTable getByMobileAndCardCategory(String mobile, Integer cardCategory);

    CardMerchantUserTable findByCId(Long cId);
    CardMerchantUserTable findByCIdAndCardCategory(Long cId, Integer cardCategory);
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardMerchantUserTable findFirstByCustomIdAndCardCategory(Long customId, Integer cardCategory);

    CardMerchantUserTable getFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardMerchantUserTable findFirstById(Long id);

    boolean existsByEmail(String email);

    List<CardMerchantUserTable> findAllByAuthStatus(Integer authStatus);

}
