package com.crm.pay.entity.callback.ozow;

import lombok.Data;

@Data
public class OzowCallbackEntity {
   /** 站点代码，区分大小写，用于唯一识别每个商家 */
   private String SiteCode;
   /** Ozow 系统中为本次交易生成的唯一 ID */
   private String TransactionId;
   /** 用于标识某一特定交易的引用 */
   private String TransactionReference;
   /** 交易金额 */
   private String Amount;
   /** 交易状态 */
   private String Status;
   /** 供商家存储和使用 */
   private String Optional1;
   /** 供商家存储和使用 */
   private String Optional2;
   /** 供商家存储和使用 */
   private String Optional3;
   /** 供商家存储和使用 */
   private String Optional4;
   /** 供商家存储和使用 */
   private String Optional5;
   /** 交易货币代码 */
   private String CurrencyCode;
   /** “True”或“False” */
   private String IsTest;
   /** 状态消息，可能为空白 */
   private String StatusMessage;
   /** 哈希值，用于验证数据完整性 */
   private String Hash;
   /** 子状态说明，可帮助识别具体的失败交易或错误 */
   private String SubStatus;
   /** 部分遮盖或隐藏的银行账户卡号 */
   private String MaskedAccountNumber;
   /** 付款人的银行名称 */
   private String BankName;
   /** 智能指标 */
   private String SmartIndicators;
}
