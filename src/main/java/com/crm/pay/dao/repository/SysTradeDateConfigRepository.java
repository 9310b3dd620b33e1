/*
 * Repository for trade date config rows, looked up by date.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysTradeDateConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;

import org.springframework.stereotype.Repository;

@Repository
public interface SysTradeDateConfigRepository extends BaseRepository<SysTradeDateConfigTable> {
   /**
    * Equality match on the date; more than one match throws.
    */
   SysTradeDateConfigTable findByTradeDate(Date date);
}
