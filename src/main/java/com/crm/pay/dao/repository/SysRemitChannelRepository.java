/*
 * Spring Data JPA repository for remit channels, queried by validity, code or id. Only
 * findFirstById locks its row.
 */
package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysRemitChannelTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * getAllByValidOrderBySubIndex sorts ascending by subIndex. getAllByIdNotNull matches every stored
 * row, because a persisted entity's id is never null, so it returns all channels whatever their
 * valid flag. existsByCode also checks valid and invalid rows alike.
 */
@Repository
public interface SysRemitChannelRepository extends BaseRepository<SysRemitChannelTable> {
    /**
     * 根据有效状态获取所有的渠道
     *
     * @param valid 有效状态
     * @return
     */
    List<SysRemitChannelTable> getAllByValidOrderBySubIndex(Integer valid);

    /**
     * 根据编号获取
     *
     * @param code  渠道编号
     * @param valid 有效状态
     * @return
     */
    SysRemitChannelTable getFirstByCodeAndValid(String code, Integer valid);

    /**
     * 根据编号获取
     *
     * @param id
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    SysRemitChannelTable findFirstById(Long id);

    /**
     * 根据编号获取
     *
     * @param id
     * @return
     */
    SysRemitChannelTable getFirstById(Long id);

    /**
     * 验证编码是否存在
     *
     * @param code 编码
     * @return
     */
    boolean existsByCode(String code);

    /**
     * 获取所有渠道
     *
     * @return
     */
    List<SysRemitChannelTable> getAllByIdNotNull();
}
