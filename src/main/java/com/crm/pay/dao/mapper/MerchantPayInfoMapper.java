package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.merchant.pay.info.MerchantPayInfoSearchEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayInfoTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @description 商家支付去掉敏感信息表Mapper
 */
@Repository
public interface MerchantPayInfoMapper {

    /**
     * 根据 id 获取
     *
     * @param id id
     * @return 实体
     */
    MerchantPayInfoTable getById(@Param("id") Long id);

    /**
     * 根据 id 获取（加锁）
     *
     * @param id id
     * @return 实体
     */
    MerchantPayInfoTable findByIdWithLock(@Param("id") Long id);

    /**
     * 列表
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayInfoTable> queryList(MerchantPayInfoSearchEntity entity);

    /**
     * 列表（大数据导出）
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayInfoTable> queryListExport(MerchantPayInfoSearchEntity entity);

    /**
     * 大数据量时读取记录数
     *
     * @param entity 条件
     * @return 条数
     */
    Integer countList(MerchantPayInfoSearchEntity entity);

    /**
     * 新增
     *
     * @param table 实体
     * @return 行数
     */
    int insert(MerchantPayInfoTable table);

    /**
     * 更新
     *
     * @param table 实体
     * @return 行数
     */
    int update(MerchantPayInfoTable table);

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
     * 根据id获取所有去掉敏感信息集合（加锁）
     *
     * @param ids 列表ID
     * @return 列表
     */
    List<MerchantPayInfoTable> findByIdInWithLock(@Param("ids") List<Long> ids);
}
