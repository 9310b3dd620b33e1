package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.merchant.pay.custom.info.MerchantPayCustomInfoSearchEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayCustomInfoTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @description 商家支付渠道客户信息Mapper
 */
@Repository
public interface MerchantPayCustomInfoMapper {

    /**
     * 根据 id 获取
     *
     * @param id id
     * @return 实体
     */
    MerchantPayCustomInfoTable getById(@Param("id") Long id);

    /**
     * 根据 id 获取（加锁）
     *
     * @param id id
     * @return 实体
     */
    MerchantPayCustomInfoTable findByIdWithLock(@Param("id") Long id);

    /**
     * 根据 merId email 获取
     *
     * @param merId merId
     * @param email email
     * @return 实体
     */
    MerchantPayCustomInfoTable getByEmail(@Param("merId") Long merId, @Param("email") String email);

    /**
     * 根据 merId phone 获取
     *
     * @param merId merId
     * @param phone phone
     * @return 实体
     */
    MerchantPayCustomInfoTable getByPhone(@Param("merId") Long merId, @Param("phone") String phone);

    /**
     * 列表
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayCustomInfoTable> queryList(MerchantPayCustomInfoSearchEntity entity);

    /**
     * 列表（大数据导出）
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayCustomInfoTable> queryListExport(MerchantPayCustomInfoSearchEntity entity);

    /**
     * 大数据量时读取记录数
     *
     * @param entity 条件
     * @return 条数
     */
    Integer countList(MerchantPayCustomInfoSearchEntity entity);

    /**
     * 新增
     *
     * @param table 实体
     * @return 行数
     */
    int insert(MerchantPayCustomInfoTable table);

    /**
     * 更新
     *
     * @param table 实体
     * @return 行数
     */
    int update(MerchantPayCustomInfoTable table);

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
     * 根据id获取所有商家渠道客户信息（加锁）
     *
     * @param ids 包含ID
     * @return 列表
     */
    List<MerchantPayCustomInfoTable> findByIdInWithLock(@Param("ids") List<Long> ids);
}
