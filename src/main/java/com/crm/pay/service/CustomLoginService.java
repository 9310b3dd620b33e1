/*
 * Declares storage operations on login records tied to a customer: saving, lookups by customer id
 * and by login number, and updates. The updates change a login's cumulative deposit amount or its
 * closed-functions string, or the agent and parent agent for a customer. Every method may throw
 * ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.List;

/**
 * getByLogin looks up a login without the customer check that getByCustomIdAndLogin applies.
 * updateAgent is keyed by customer id, while the other updates are keyed by login.
 */
public interface CustomLoginService {

    /**
     * 保存
     */
    void save(CustomLoginTable customLoginTable) throws ServiceException;

    /**
     * 查询 - 根据用户ID
     */
    List<CustomLoginTable> getAllByCustomId(Long customId) throws ServiceException;

    /**
     * 查询 - 用户ID 和 登入号
     */
    CustomLoginTable getByCustomIdAndLogin(Long customId, Long login) throws ServiceException;

    /**
     * 查询 - 登入号
     */
    CustomLoginTable getByLogin(Long login) throws ServiceException;

    /**
     * 查询 - 多个登入号
     */
    List<CustomLoginTable> getByCustomIdAndLogins(Long customId, List<Long> logins) throws ServiceException;

    /**
     * 更新 - 累计存款
     */
    void updateCumulativeAmount(Long login, BigDecimal cumulativeAmount) throws ServiceException;

    /**
     * 更新 - 关闭功能
     */
    void updateCloseFunctions(Long login, String closeFunctions) throws ServiceException;

    /**
     * 更新 - 代理商信息
     */
    void updateAgent(Long customId, Long agentId, Long parentAgentId) throws ServiceException;

}
