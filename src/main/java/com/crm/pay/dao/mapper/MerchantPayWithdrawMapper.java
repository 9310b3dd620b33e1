package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.merchant.pay.withdraw.MerchantPayWithdrawSearchEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayWithdrawTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @description 商家支付提现记录Mapper
 */
@Repository
public interface MerchantPayWithdrawMapper {

    /**
     * 根据 id 获取
     *
     * @param id id
     * @return 实体
     */
    MerchantPayWithdrawTable getById(@Param("id") Long id);

    /**
     * 根据 id 获取（加锁）
     *
     * @param id id
     * @return 实体
     */
    MerchantPayWithdrawTable findByIdWithLock(@Param("id") Long id);

    /**
     * 根据商家id和渠道流水号获取记录
     *
     * @param seqId 渠道流水号
     * @param merId 商家id
     * @return 实体
     */
    MerchantPayWithdrawTable findBySeqIdAndMerId(@Param("seqId") String seqId, @Param("merId") Long merId);

    /**
     * 列表
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayWithdrawTable> queryList(MerchantPayWithdrawSearchEntity entity);

    /**
     * 列表（大数据导出）
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayWithdrawTable> queryListExport(MerchantPayWithdrawSearchEntity entity);

    /**
     * 大数据量时读取记录数
     *
     * @param entity 条件
     * @return 条数
     */
    Integer countList(MerchantPayWithdrawSearchEntity entity);

    /**
     * 新增
     *
     * @param table 实体
     * @return 行数
     */
    int insert(MerchantPayWithdrawTable table);

    /**
     * 更新
     *
     * @param table 实体
     * @return 行数
     */
    int update(MerchantPayWithdrawTable table);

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
     * 根据id获取所有提现记录（加锁）
     *
     * @param ids 提现id
     * @return 列表
     */
    List<MerchantPayWithdrawTable> findByIdInWithLock(@Param("ids") List<Long> ids);
}
