/*
 * Looks up a String result from an integer index through a mapped query.
 */
package com.crm.pay.dao.mapper;

import org.springframework.stereotype.Repository;

@Repository
public interface FinanceDepositAddressMapper {

    String getTableByIndex(int seqIndex);
}
