package com.crm.pay.entity.callback;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

/**
 * G-Pay 回调实体类
 */
@Data
public class GPayCallbackEntity {

    // 交易时间
    @JSONField(name = "pay_time")
    private String payTime;

    // 银行ID
    @JSONField(name = "bank_id")
    private String bankId;

    // 存款金额
    @JSONField(name = "amount")
    private String amount;

    // 公司订单号
    @JSONField(name = "company_order_num")
    private String companyOrderNum;

    // 自动编号
    @JSONField(name = "mownecum_order_num")
    private String mownecumOrderNum;

    // 转帐卡号
    @JSONField(name = "pay_card_num")
    private String payCardNum;

    // 转帐人姓名
    @JSONField(name = "pay_card_name")
    private String payCardName;

    // 存款通路
    @JSONField(name = "channel")
    private String channel;

    // 银行区域
    @JSONField(name = "area")
    private String area;

    // 转帐手续费
    @JSONField(name = "fee")
    private String fee;

    // 交易手续费
    @JSONField(name = "transaction_charge")
    private String transactionCharge;

    // 签名
    @JSONField(name = "key")
    private String key;

    // 结算模式
    @JSONField(name = "deposit_mode")
    private String depositMode;

    // 基本信息
    @JSONField(name = "base_info")
    private String baseInfo;

    // 操作信息
    @JSONField(name = "operating_time")
    private String operatingTime;
}
