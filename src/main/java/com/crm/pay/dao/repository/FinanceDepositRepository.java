package com.crm.pay.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * @title: FinanceDepositRepository
 * @description: 入金仓储
 */
@Repository
public interface FinanceDepositRepository extends BaseRepository<FinanceDepositTable> {

    /**
     * 根据流水号获取入金记录
     * @param serial
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositTable findFirstBySerial(String serial);

    /**
     * 根据渠道流水号悲观锁获取入金记录
     *
     * @param channelSerial channelSerial
     * @return FinanceDepositTable
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositTable findFirstByChannelSerial(String channelSerial);

    /**
     * 根据流水号获取入金记录
     *
     * @param serial serial
     * @return FinanceDepositTable
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositTable getFirstBySerial(String serial);

    /**
     * 根据客户id获取所有入金记录
     * @param customId
     * @return
     */
    List<FinanceDepositTable> getAllByCustomId(Long customId);

    /**
     * 根据id悲观锁获取入金记录
     * @param id
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositTable findFirstById(Long id);

    /**
     * 根据id悲观锁获取入金记录集合
     * @param ids
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceDepositTable> findAllByIdIn(List<Long> ids);

    /**
     * 存在入金记录
     *
     * @param customId customId
     * @param payType  payType
     * @param addTime  addTime
     * @return 是否存在
     */
    @SuppressWarnings("JpaQlInspection")
    boolean existsByCustomIdAndPayTypeAndAddTimeGreaterThanEqual(Long customId, String payType, Date addTime);

    /**
     * 统计客户回调状态为1且状态为0、1、2的入金记录数
     *
     * @param customId 客户id
     * @return 返回条数
     */
    @Query(value = "SELECT count(*) from finance_deposit where custom_id=?1 and callback_status=1 and status in (0,1,2)", nativeQuery = true)
    Integer countByCustomIdAndCallbackStatus(Long customId);

    /**
     * 统计客户回调状态为1且状态为0、1、2的入金记录数，不含当前流水号
     *
     * @param customId 客户id
     * @param serial 当前入金流水号
     * @return 返回条数
     */
    @Query(value = "SELECT count(*) from finance_deposit where custom_id=?1 and callback_status=1 and status in (0,1,2) and serial!=?2", nativeQuery = true)
    Integer countByCustomIdAndCallbackStatusAndSerialNot(Long customId, String serial);
}
