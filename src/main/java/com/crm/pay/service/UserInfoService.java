/*
 * Declares admin user lookups by id: two that return the full user record and one that returns a
 * sales id, all failing through ServiceException.
 */
package com.crm.pay.service;

import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.exception.ServiceException;

/**
 * 管理员服务接口
 */
public interface UserInfoService {
	/**
	 * 通过ID获取用户详情
	 *
	 * @param id ID
	 * @return 用户信息实体对象
	 * @throws ServiceException 服务异常
	 */
	UserInfoTable getById(Long id) throws ServiceException;
	UserInfoTable findById(Long id) throws ServiceException;

	Long getSalesIdById(Long id) throws ServiceException;
}
