package com.crm.pay.dao.mapper;

import com.crm.rely.backend.core.entity.merchant.pay.channel.bank.MerchantPayChannelBankSearchEntity;
import com.crm.rely.backend.core.pojo.table.MerchantPayChannelBankTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @description 商家支付渠道银行卡 Mapper
 */
@Repository
public interface MerchantPayChannelBankMapper {

    /**
     * 根据 id 获取
     *
     * @param id id
     * @return 实体
     */
    MerchantPayChannelBankTable getById(@Param("id") Long id);

    /**
     * 商家 id 获取列表
     *
     * @param merId 商家 id
     * @return 列表
     */
    List<MerchantPayChannelBankTable> getListByMerId(@Param("merId") Long merId);

    /**
     * 商家 id，是否有效获取列表
     *
     * @param merId 商家 id
     * @param valid 是否有效
     * @return 列表
     */
    List<MerchantPayChannelBankTable> getListByMerIdAndValid(@Param("merId") Long merId,
                                                              @Param("valid") Integer valid);

    /**
     * 根据 id 获取（加锁）
     *
     * @param id id
     * @return 实体
     */
    MerchantPayChannelBankTable findByIdWithLock(@Param("id") Long id);

    /**
     * 列表
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayChannelBankTable> queryList(MerchantPayChannelBankSearchEntity entity);

    /**
     * 列表（大数据导出）
     *
     * @param entity 条件
     * @return 列表
     */
    List<MerchantPayChannelBankTable> queryListExport(MerchantPayChannelBankSearchEntity entity);

    /**
     * 大数据量时读取记录数
     *
     * @param entity 条件
     * @return 条数
     */
    Integer countList(MerchantPayChannelBankSearchEntity entity);

    /**
     * 新增
     *
     * @param table 实体
     * @return 行数
     */
    int insert(MerchantPayChannelBankTable table);

    /**
     * 更新
     *
     * @param table 实体
     * @return 行数
     */
    int update(MerchantPayChannelBankTable table);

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
     * 根据参数获取（code、channelCode、valid）
     *
     * @param code        code
     * @param channelCode channelCode
     * @param valid 是否有效
     * @return 实体
     */
    MerchantPayChannelBankTable getByCodeAndChannelCodeAndValid(@Param("code") String code,
                                                                @Param("channelCode") String channelCode,
                                                                @Param("valid") Integer valid);


    /**
     * 根据code获取所有渠道银行数据
     *
     * @param code code
     * @return 列表
     */
    List<MerchantPayChannelBankTable> getAllByCode(@Param("code") String code);

    /**
     * 根据渠道code获取所有渠道银行数据
     *
     * @param channelCode channelCode
     * @return 列表
     */
    List<MerchantPayChannelBankTable> getAllByChannelCode(@Param("channelCode") String channelCode);

    /**
     * 根据渠道code获取所有渠道银行数据
     *
     * @param channelCodes channelCode
     * @return 列表
     */
    List<MerchantPayChannelBankTable> getAllByChannelCodeIn(@Param("channelCodes") List<String> channelCodes);

    /**
     * 根据商家id和渠道code获取一条数据
     *
     * @param merId merId
     * @param channelCode channelCode
     * @return 实体类
     */
    MerchantPayChannelBankTable getFirstByMerIdAndChannelCode(@Param("merId") Long merId,
                                                               @Param("channelCode") String channelCode);

    /**
     * 根据code获取所有渠道银行数据（加锁）
     *
     * @param channelCode 渠道编码
     * @return 列表
     */
    List<MerchantPayChannelBankTable> findByChannelCodeWithLock(@Param("channelCode") String channelCode);

    /**
     * 根据id获取所有渠道银行数据（加锁）
     *
     * @param ids 渠道银行id集合
     * @return 列表
     */
    List<MerchantPayChannelBankTable> findByIdInWithLock(@Param("ids") List<Long> ids);

    /**
     * 根据code获取所有渠道银行数据（加锁）
     *
     * @param channelCodes 渠道编码
     * @return 列表
     */
    List<MerchantPayChannelBankTable> findByChannelCodeInWithLock(@Param("channelCodes") List<String> channelCodes);

    /**
     * 根据id批量删除不在list中的渠道数据
     *
     * @param ids 渠道银行id集合
     * @return 行数
     */
    int deleteByIdNotIn(@Param("ids") List<Long> ids);
}
