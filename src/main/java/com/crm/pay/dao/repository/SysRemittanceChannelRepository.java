/*
 * Spring Data JPA repository for remittance channels, each with an id, a code, a valid flag, a
 * type and a subIndex order. Only findFirstById takes a PESSIMISTIC_WRITE lock; every other method
 * reads without one.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysRemittanceChannelTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface SysRemittanceChannelRepository extends BaseRepository<SysRemittanceChannelTable> {
    /**
     * 根据渠道编号获取渠道
     *
     * @param id 渠道编号
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    SysRemittanceChannelTable findFirstById(Long id);

    /**
     * 根据渠道编号获取渠道
     *
     * @param id 渠道编号
     * @return
     */
    SysRemittanceChannelTable getFirstById(Long id);

    /**
     * 验证编码是否存在
     *
     * @param code
     * @return
     */
    boolean existsByCode(String code);

    /**
     * 获取有效的渠道列表 根据顺序进行排列
     *
     * @param valid 有效状态
     * @return
     */
    List<SysRemittanceChannelTable> getAllByValidOrderBySubIndex(Integer valid);

    /**
     * 获取有效的渠道列表 根据顺序进行排列
     *
     * @param valid 有效状态
     * @param type  渠道类型
     * @return
     */
    List<SysRemittanceChannelTable> getAllByValidAndTypeOrderBySubIndex(Integer valid, Integer type);

    /**
     * Excludes rows with a null code and sorts by type ascending, then by subIndex ascending
     * within each type. For example, type 1 rows with subIndex 1 and 2 come before any type 2 row.
     */
    List<SysRemittanceChannelTable> getAllByCodeNotNullOrderByTypeAscSubIndex();

    /**
     * 根据渠道编号获取渠道信息
     *
     * @param code 渠道编号
     * @return
     */
    SysRemittanceChannelTable getFirstByCodeAndValid(String code, Integer valid);

    /**
     * Unlike getFirstByCodeAndValid, this ignores the valid flag and returns the first row with
     * the code, or null.
     */
    SysRemittanceChannelTable getFirstByCode(String code);
}
