/*
 * Returns one user info row for the given id, which is bound as "id".
 */
package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.pojo.table.UserInfoTable;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface UserInfoMapper {

    UserInfoTable getFirstByLeader(@Param("id") Long id);
}
