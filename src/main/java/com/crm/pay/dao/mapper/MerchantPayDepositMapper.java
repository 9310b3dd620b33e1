package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.merchant.pay.deposit.MerchantPayDepositSearchEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayDepositTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @description 商家支付充值记录Mapper
 */
@Repository
public interface MerchantPayDepositMapper {

    /**
     * 根据 id 获取
     *
     * @param id id
     * @return 实体
     */
    MerchantPayDepositTable getById(@Param("id") Long id);

    /**
     * 根据 id 获取（加锁）
     *
     * @param id id
     * @return 实体
     */
    MerchantPayDepositTable findByIdWithLock(@Param("id") Long id);

    /**
     * 根据商家id和渠道流水号获取记录
     *
     * @param seqId 渠道流水号
     * @param merId 商家id
     * @return 实体
     */
    MerchantPayDepositTable findBySeqIdAndMerId(@Param("seqId") String seqId, @Param("merId") Long merId);

    /**
     * 根据 merId email 获取充值失败记录
     *
     * @param merId merId
     * @param email email
     * @return List<MerchantPayDepositTable>
     */
    List<MerchantPayDepositTable> getFailByMerIdAndEmail(@Param("merId") Long merId, @Param("email") String email);

    /**
     * 根据 merId sepId 是否存在
     *
     * @param merId merId
     * @param sepId sepId
     * @return 记录数
     */
    Integer existByMerIdAndSepId(@Param("merId") Long merId, @Param("sepId") String sepId);

    /**
     * 列表
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayDepositTable> queryList(MerchantPayDepositSearchEntity entity);

    /**
     * 列表（大数据导出）
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayDepositTable> queryListExport(MerchantPayDepositSearchEntity entity);

    /**
     * 大数据量时读取记录数
     *
     * @param entity 条件
     * @return 条数
     */
    Integer countList(MerchantPayDepositSearchEntity entity);

    /**
     * 新增
     *
     * @param table 实体
     * @return 行数
     */
    int insert(MerchantPayDepositTable table);

    /**
     * 更新
     *
     * @param table 实体
     * @return 行数
     */
    int update(MerchantPayDepositTable table);

    /**
     * 删除
     *
     * @param id id
     * @return 行数
     */
    int deleteById(Long id);

    /**
     * 批量删除
     *
     * @param ids id list
     * @return 行数
     */
    int deleteByIds(List<Long> ids);

    /**
     * 根据id获取所有充值记录（加锁）
     *
     * @param ids 充值id
     * @return 列表
     */
    List<MerchantPayDepositTable> findByIdInWithLock(@Param("ids") List<Long> ids);
}
