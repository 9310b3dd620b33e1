/*
 * Repository for login operate record rows, declaring no queries beyond those inherited from
 * BaseRepository.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomLoginOperateRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomLoginOperateRecordRepository extends BaseRepository<CustomLoginOperateRecordTable> {

}
