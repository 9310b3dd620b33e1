package com.crm.pay.entity.property;

import lombok.Data;

/**
 * 存款属性实体
 */

@Data
public class NewNePayPropertyEntity {
	/** 基本请求URL */
	private String baseUrl;
	/** 存款请求URL */
	private String depositUrl;
	/** 订单查询URL */
	private String depositQueryUrl;
	/** 通知地址 */
	private String notifyUrl;
	/** 商户编号 */
	private String scode;
	/** hashKey */
	private String hashKey;
	/** hashKeyIv */
	private String hashIv;

}
