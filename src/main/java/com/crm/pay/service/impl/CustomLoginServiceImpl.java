/*
 * Manages customer trading-login records: lookups that turn missing rows into ServiceException,
 * and updates for cumulative deposits, closed functions and agent reassignment. Deposits raise the
 * cumulative amount and can activate the login and send it to manager review, closing function 4
 * also sends it to review, and an agent move resets review state. Each update loads, changes and
 * saves within one transaction.
 */
package com.crm.pay.service.impl;

import com.crm.pay.dao.repository.CustomLoginRepository;
import com.crm.pay.service.CustomLoginService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 客户登录信息服务实现
 */
@Service
public class CustomLoginServiceImpl implements CustomLoginService {
	@Autowired
	private CustomLoginRepository customLoginRepository;

	@Override
	public void save(CustomLoginTable customLoginTable) throws ServiceException {
		customLoginRepository.save(customLoginTable);
	}

	@Override
	public List<CustomLoginTable> getAllByCustomId(Long customId) throws ServiceException {
		return customLoginRepository.getAllByCustomId(customId);
	}

	@Override
	public CustomLoginTable getByCustomIdAndLogin(Long customId, Long login) throws ServiceException {
		// Unlike getAllByCustomId, a missing pair fails with login_not_exist_error instead of
		// returning null.
		CustomLoginTable customLoginTable = customLoginRepository.getFirstByCustomIdAndLogin(customId,login);
		if(customLoginTable == null){
			throw new ServiceException("login_not_exist_error");
		}
		return customLoginTable;
	}

	@Override
	public CustomLoginTable getByLogin(Long login) throws ServiceException {
		CustomLoginTable customLoginTable = customLoginRepository.getFirstByLogin(login);
		if(customLoginTable == null){
			throw new ServiceException("login_not_exist_error");
		}
		return customLoginTable;

	}

	@Override
	public List<CustomLoginTable> getByCustomIdAndLogins(Long customId, List<Long> logins) throws ServiceException {
		// An empty or null login list is rejected as system_error before querying.
		if(logins == null || logins.size() <= 0){
			throw new ServiceException("system_error");
		}
		List<CustomLoginTable> customLoginTables = customLoginRepository.getByCustomIdAndLoginIn(customId,logins);
		// Every requested login must match a row for this customer; e.g. logins [1001, 1002] with
		// only 1001 found gives login_not_exist_error.
		if(customLoginTables == null || customLoginTables.size() != logins.size()){
			throw new ServiceException("login_not_exist_error");
		}
		return customLoginTables;
	}

	/**
	 * 更新累计入金额度
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updateCumulativeAmount(Long login, BigDecimal changeAmount) throws ServiceException {
		// A null or zero change returns at once without reading the login, so a missing login is
		// not reported in that case.
		if (changeAmount != null && !(changeAmount.compareTo(BigDecimal.ZERO) == 0)) {
			// 变动不为空
			CustomLoginTable customLoginTable = customLoginRepository.findFirstByLogin(login);
			if (customLoginTable == null){
				throw ServiceException.exception("info_not_found");
			}
			// 是否完成累计入金额度
			if (customLoginTable.getCumulativeAmount() == null) {
				// A null running total is treated as zero so the addition below works.
				customLoginTable.setCumulativeAmount(BigDecimal.ZERO);
			}
			// The change may be negative, which lowers the total.
			customLoginTable.setCumulativeAmount(customLoginTable.getCumulativeAmount().add(changeAmount));
			// 小于0或者等于0时，或者累计已达到授信时
			if (customLoginTable.getQuotaAmount() == null || customLoginTable.getQuotaAmount().compareTo(BigDecimal.ZERO) <= 0
					|| customLoginTable.getQuotaAmount().compareTo(customLoginTable.getCumulativeAmount()) <= 0) {
				// 未激活时激活
				if (customLoginTable.getActivation() != null && !customLoginTable.getActivation().equals(1)) {
					// Activation happens once the quota is null, not positive, or reached; e.g.
					// quota 1000, total 800, change 200 gives 1000 and activates. A null
					// activation is left as is.
					customLoginTable.setActivation(1);

					// Only a login that was not yet valid is sent to manager review with its
					// status counter reset.
					if (customLoginTable.getValid() == null || !customLoginTable.getValid().equals(1)) {
						customLoginTable.setValid(1);
						// 客户端状态： 等待管理审核
						customLoginTable.setLoginStatus(Constants.MANAGER_PENDING_STATUS);
						customLoginTable.setLoginStatusNumber(0);
					}
				}
			}
			// Saved in every case, because the total has changed even when activation does not.
			customLoginRepository.save(customLoginTable);
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updateCloseFunctions(Long login, String closeFunctions) throws ServiceException {
		// Nothing to close means no lookup and no error.
		if (Strings.isNullOrEmpty(closeFunctions)){
			return;
		}
		CustomLoginTable customLoginTable = customLoginRepository.findFirstByLogin(login);
		if (customLoginTable == null){
			throw ServiceException.exception("info_not_found");
		}
		// 关闭功能包含 4 时设为等待管理审核
		List<String> closeFunctionList = Arrays.asList(closeFunctions.split(","));
		// Function 4 in the list sends the login back to manager review, whatever its existing
		// closed list holds.
		if (closeFunctionList.contains(String.valueOf("4"))) {
			customLoginTable.setLoginStatus(Constants.MANAGER_PENDING_STATUS);
		}
		// With no existing list the new string is stored as given.
		if (Strings.isNullOrEmpty(customLoginTable.getCloseFunctions())){
			// 直接替换
			customLoginTable.setCloseFunctions(closeFunctions);
		} else {
			// 合并
			List<String> customLoginCloseFunctionList = Arrays.asList(customLoginTable.getCloseFunctions().split(","));
			List<String> arrList = new ArrayList<>(customLoginCloseFunctionList);
			List<String> arrCloseFunctionList = new ArrayList<>(closeFunctionList);
			// Removing then appending the new codes avoids repeats; e.g. existing 1,2 and new 2,4
			// give 1,2,4, kept codes first, then new ones in request order.
			arrList.removeAll(arrCloseFunctionList);
			arrList.addAll(arrCloseFunctionList);
			customLoginTable.setCloseFunctions(String.join(",", arrList));
		}
		customLoginRepository.save(customLoginTable);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updateAgent(Long customId, Long agentId, Long allocationAgentId) throws ServiceException {
		// Only logins still held by the old agent are selected, so logins already moved are not
		// touched.
		List<CustomLoginTable> customLoginTables = customLoginRepository.findAllByCustomIdAndAgentId(customId, agentId);
		if (customLoginTables == null) {
			return;
		}
		for (CustomLoginTable customLoginTable : customLoginTables) {
			customLoginTable.setAgentId(allocationAgentId);
			// 变为等待管理审核
			customLoginTable.setLoginStatus(Constants.MANAGER_PENDING_STATUS);
			customLoginTable.setLoginStatusNumber(0);
		}
		// All matched logins are saved together in the method's transaction.
		customLoginRepository.save(customLoginTables);
	}
}
