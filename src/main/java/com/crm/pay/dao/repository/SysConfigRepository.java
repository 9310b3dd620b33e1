/*
 * Unlocked lookups of system configuration rows by code, one at a time or for a batch of codes.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * getByCode returns null when no row matches and throws if several rows share the code.
 * getByCodeIn simply omits codes that are not found.
 */
@Repository
public interface SysConfigRepository extends BaseRepository<SysConfigTable> {

    /**
     * 获取所有符合编码的配置
     *
     * @param configs 编号
     * @return
     */
    List<SysConfigTable> getByCodeIn(List<String> configs);

    /**
     * 根据编号获取信息
     *
     * @param code 编号
     * @return
     */
    SysConfigTable getByCode(String code);
}
