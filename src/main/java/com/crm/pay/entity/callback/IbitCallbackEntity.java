/*
 * Holds callback order numbers, a text pay time, an integer state and an encrypted payload; Lombok
 * generates accessors.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class IbitCallbackEntity {
    private String OrderNo;// 上游订单号
    private String MerchantNo;// 商户号
    private String MerchantOrderNo;// 商户订单号
    private String PayTime;// 交易完成时间
    private Integer State;// 状态
    private String encryptedData;
}
