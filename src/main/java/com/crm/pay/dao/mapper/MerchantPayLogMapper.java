package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.merchant.pay.log.MerchantPayLogSearchEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayLogTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface MerchantPayLogMapper {

    /**
     * 根据 id 获取
     *
     * @param id id
     * @return 实体
     */
    MerchantPayLogTable getById(@Param("id") Long id);

    /**
     * 根据 id 获取（加锁）
     *
     * @param id id
     * @return 实体
     */
    MerchantPayLogTable findByIdWithLock(@Param("id") Long id);

    /**
     * 列表
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayLogTable> queryList(MerchantPayLogSearchEntity entity);

    /**
     * 列表（大数据导出）
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayLogTable> queryListExport(MerchantPayLogSearchEntity entity);

    /**
     * 大数据量时读取记录数
     *
     * @param entity 条件
     * @return 条数
     */
    Integer countList(MerchantPayLogSearchEntity entity);

    /**
     * 新增
     *
     * @param table 实体
     * @return 行数
     */
    int insert(MerchantPayLogTable table);

    /**
     * 更新
     *
     * @param table 实体
     * @return 行数
     */
    int update(MerchantPayLogTable table);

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
     * 根据id获取所有商家支付日志（加锁）
     *
     * @param ids 日志id
     * @return 列表
     */
    List<MerchantPayLogTable> findByIdInWithLock(@Param("ids") List<Long> ids);
}
