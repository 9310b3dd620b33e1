/*
 * Card rows looked up by card no, card number, unique id with card type, id or status; the find*
 * methods for card no and card number lock the row, their get* twins do not.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface UcardCardRepository extends BaseRepository<UcardCardTable> {

    /**
     * Needs an active transaction; more than one row with this card no throws.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardCardTable findByCardNo(String cardNo);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardCardTable findFirstByCardNumber(String cardNumber);

    UcardCardTable getByCardNo(String cardNo);
    UcardCardTable findByUniqueIdAndCardTypeId(String uniqueId, Integer cardTypeId);

    UcardCardTable getFirstById(Long id);

    List<UcardCardTable> findAllByStatus(String status);

    /**
     * Rows with the given status whose logistics status differs from the argument; rows with a
     * null logistics status are left out too, as the comparison is not true for null.
     */
    List<UcardCardTable> findAllByStatusAndLogisticsStatusNot(String status, String logisticsStatus);

    UcardCardTable getByCardNumber(String cardNumber);
}
