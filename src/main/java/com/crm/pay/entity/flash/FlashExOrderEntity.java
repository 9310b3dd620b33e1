/*
 * Holds one order request as plain strings; Lombok @Data generates accessors, equals, hashCode and
 * toString, and fastjson writes the signature field under the key _sign.
 */
package com.crm.pay.entity.flash;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class FlashExOrderEntity {
	private String appId;					//商户ID
	private String apiUserId;				//账户信息
	private String amount;					//金额
	private String apiAmountType;   		//类型
	private String apiOrderType;			//订单类型
	private String tradeType;
	private String apiOrderId;         		//订单号
	private String timeStamp;				//时间戳
	private String notifyUrl;				//回调地址
	@JSONField(name="_sign")
	private String sign;					//签名
}
