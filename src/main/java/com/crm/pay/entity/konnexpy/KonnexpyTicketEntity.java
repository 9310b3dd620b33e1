package com.crm.pay.entity.konnexpy;

import lombok.Data;

@Data
public class KonnexpyTicketEntity {
	private Integer Ticket = null;// 业务流水号（系统生成，创建后不会重复）
	private String UserName = null;// 用户号（登录用户号）
	private String ResellerName = null;// 代理号（登录用户号）
	private String MerchantName = null;// 商户号（所在商户的登录用户号）
	private String MerchantAccount = null;// 商户账户
	private String SourceMerchantName = null;// [转账]来源商户号（登录账号）
	private String SourceMerchantAccount = null;// [转账]来源商户账户类型
	private String TransactionType = null;// 交易类型.判断交易类型(正负值)用
	private Float Amount = null;// 目标币种的交易金额
	private String Currency = null;// 交易币种
	private Float CurrencyAmount = null;// 交易币种的交易金额
	private Float Exchange = null;// 汇率
	private Float FeeRate = null;// 费率
	private Float Fee = null;// 手续费
	private Integer Status = null;// 交易处理状态(1=> 待代理方审核, 2=> 代理方通过, 3=> 商服务处理通过
								// , -1=> 代理方拒绝, -3=> 商服务处理拒绝)
	private String UserComment = null;// 营业员备注
	private String ResellerComment = null; // 代理备注
	private String MerchantComment = null;// 商服务备注
	private String ResellerSettingDate = null;// 代理方设置审核的日期
	private String MerchantSettingDate = null;// 商服务设置审核的日期
	private String RegistrationDate = null;// 记录登记日期
	private String Message = null;// 用于记录所有人的操作说明。格式：“操作人的登录账户名 [商户名称] 操作时间：xxx”+"\n"+操作人的备注信息。

}
