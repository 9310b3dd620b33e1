package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomBankTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @title: CustomBankRepository
 * @description: 客户银行卡仓储
 */
@Repository
public interface CustomBankRepository extends BaseRepository<CustomBankTable> {

    /**
     * 根据cid获取所有客户银行卡
     *
     * @param cId 客户id
     * @return 客户银行卡集合
     */
    List<CustomBankTable> getAllByCustomId(Long cId);

    /**
     * 根据id悲观锁获取客户银行卡
     *
     * @param id id
     * @return 客户银行卡
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomBankTable findFirstById(Long id);

    /**
     * 获取客户当前类别默认银行卡
     *
     * @param customId 客户id
     * @param type     客户类型
     * @return 客户银行卡集合
     */
    List<CustomBankTable> findAllByCustomIdAndDefaultBankAndType(Long customId, Integer CUSTOM_BANK_DEFAULT, Integer type);

    /**
     * 根据客户id获取所有默认银行卡
     *
     * @param customId 客户id
     * @return 客户银行卡集合
     */
    List<CustomBankTable> findAllByCustomIdAndDefaultBank(Long customId, Integer CUSTOM_BANK_DEFAULT);
}
