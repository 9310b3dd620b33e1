package com.crm.pay.entity.property;

import lombok.Data;

/**
 * 取款属性实体
 */

@Data
public class NePayWithdrawPropertyEntity {

	/** 提款请求URL */
	private String withdrawUrl;

	/** 异步通知URL */
	private String notifyUrl;

	/** 异步通知URL(代收代付) */
	private String agentNotifyUrl;

	/** 查询URL */
	private String queryUrl;

	/** 银行代码 */
	private String bankCode;

	/** 用户账号 */
	private String username;

	/** 用户密钥 */
	private String secretkey;

}
