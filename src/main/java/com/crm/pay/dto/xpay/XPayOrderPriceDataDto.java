package com.crm.pay.dto.xpay;

import java.math.BigDecimal;

import lombok.Data;

/**
* 返回 {@link XPayOrderPriceDataDto} 实体类
*/
@Data
public class XPayOrderPriceDataDto {
	/**
	 * 请求的交易对
	 */
	private String symbol;
	
	/**
	 * 买一价 (Best bid)
	 */
	private BigDecimal buy;
	
	/**
	 * 卖一价 (Best ask)
	 */
	private BigDecimal sell;
	
	/**
	 * 时间戳 (Timestamp)
	 */
	private String timestamp;
	
	/**
	 * 法币交易USDT最小数量
	 */
	private String legalCurrencyMinAmount;
	
	/**
	 * 法币交易USDT最大数量
	 */
	private String legalCurrencyMaxAmount;
}
