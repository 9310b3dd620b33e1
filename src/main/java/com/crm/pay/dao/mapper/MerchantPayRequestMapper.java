package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.merchant.pay.request.MerchantPayRequestSearchEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayRequestTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @description 商家支付请求 Mapper
 */
@Repository
public interface MerchantPayRequestMapper {

    /**
     * 根据 id 获取
     *
     * @param id id
     * @return 实体
     */
    MerchantPayRequestTable getById(@Param("id") Long id);

    /**
     * 根据 id 获取（加锁）
     *
     * @param id id
     * @return 实体
     */
    MerchantPayRequestTable findByIdWithLock(@Param("id") Long id);

    /**
     * 列表
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayRequestTable> queryList(MerchantPayRequestSearchEntity entity);

    /**
     * 列表（大数据导出）
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayRequestTable> queryListExport(MerchantPayRequestSearchEntity entity);

    /**
     * 大数据量时读取记录数
     *
     * @param entity 条件
     * @return 条数
     */
    Integer countList(MerchantPayRequestSearchEntity entity);

    /**
     * 新增
     *
     * @param table 实体
     * @return 行数
     */
    int insert(MerchantPayRequestTable table);

    /**
     * 更新
     *
     * @param table 实体
     * @return 行数
     */
    int update(MerchantPayRequestTable table);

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
     * 根据id获取所有商家请求记录（加锁）
     *
     * @param ids 请求id
     * @return 列表
     */
    List<MerchantPayRequestTable> findByIdInWithLock(@Param("ids") List<Long> ids);
}
