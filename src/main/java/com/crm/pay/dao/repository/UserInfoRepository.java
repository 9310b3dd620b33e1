/*
 * Repository giving unlocked access to user info rows by id; getFirstById returns null when the id
 * is unknown.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface UserInfoRepository extends BaseRepository<UserInfoTable> {

    /**
     * 根据编号获取用户信息
     * @param id 用户编号
     * @return
     */
    UserInfoTable getFirstById(Long id);
}
