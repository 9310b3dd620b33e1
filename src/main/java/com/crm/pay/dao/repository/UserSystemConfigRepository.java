/*
 * Repository for user system config rows.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.UserSystemConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

public interface UserSystemConfigRepository extends BaseRepository<UserSystemConfigTable> {
    /**
     * Argument is matched against sys code; null if none.
     */
    UserSystemConfigTable findFirstBySysCode(String id);
}
