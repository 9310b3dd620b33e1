/*
 * Repository for promo codes with a single locked lookup.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.MarketPromoCodeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface MarketPromoCodeRepository extends BaseRepository<MarketPromoCodeTable> {
    /**
     * Locks the matched promo-code row for writing until the transaction ends, so other
     * transactions reading the same code wait. It returns null if no code matches.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    MarketPromoCodeTable findFirstByPromoCode(String promoCode);
}
