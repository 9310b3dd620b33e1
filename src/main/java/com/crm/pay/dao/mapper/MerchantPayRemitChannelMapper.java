package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.merchant.pay.remit.MerchantPayRemitChannelSearchEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayRemitChannelTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @description 商家支付汇款渠道 Mapper
 */
@Repository
public interface MerchantPayRemitChannelMapper {

    /**
     * 根据 id 获取
     *
     * @param id id
     * @return 实体
     */
    MerchantPayRemitChannelTable getById(@Param("id") Long id);

    /**
     * 根据 id 获取（加锁）
     *
     * @param id id
     * @return 实体
     */
    MerchantPayRemitChannelTable findByIdWithLock(@Param("id") Long id);

    /**
     * 根据商家和渠道获取渠道
     *
     * @param merId 商家id
     * @param channelCode 渠道编号
     * @return 商家汇款渠道商家数据
     */
    MerchantPayRemitChannelTable getByMerIdAndChannelCode(@Param("merId") Long merId, @Param("channelCode") String channelCode);

    /**
     * 根据商家获取所有渠道
     *
     * @param merId 商家id
     * @return 商家汇款渠道列表
     */
    List<String> getChannelCodeListByMerId(@Param("merId") Long merId);

    /**
     * 列表
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayRemitChannelTable> queryList(MerchantPayRemitChannelSearchEntity entity);

    /**
     * 列表（大数据导出）
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayRemitChannelTable> queryListExport(MerchantPayRemitChannelSearchEntity entity);

    /**
     * 大数据量时读取记录数
     *
     * @param entity 条件
     * @return 条数
     */
    Integer countList(MerchantPayRemitChannelSearchEntity entity);

    /**
     * 新增
     *
     * @param table 实体
     * @return 行数
     */
    int insert(MerchantPayRemitChannelTable table);

    /**
     * 更新
     *
     * @param table 实体
     * @return 行数
     */
    int update(MerchantPayRemitChannelTable table);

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
     * 根据id获取所有商家汇款渠道集合（加锁）
     *
     * @param ids id list
     * @return 列表
     */
    List<MerchantPayRemitChannelTable> findByIdInWithLock(@Param("ids") List<Long> ids);
}
